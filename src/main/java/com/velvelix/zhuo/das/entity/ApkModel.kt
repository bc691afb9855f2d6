/*
 * Holds an app's icon drawable, apkInfo text and name as mutable fields.
 */
package com.velvelix.zhuo.das.entity

import android.graphics.drawable.Drawable

class ApkModel {
    var appDrawable: Drawable? = null
    var apkInfo: String = ""
    var appName: String = ""
}

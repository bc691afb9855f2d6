/*
 * Mutable holder of update fields; isRenew starts at 1, the rest are text.
 */
package com.velvelix.zhuo.das.entity

class AppUpdateModel {
    var appName: String = ""
    var versionName: String = ""
    var renewContent: String = ""
    var apkUrl: String = ""
    var isRenew: Int = 1
}

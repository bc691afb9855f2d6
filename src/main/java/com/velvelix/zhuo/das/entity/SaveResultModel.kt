/*
 * Holds a saved image's local location, its size as a Float and a size text.
 */
package com.velvelix.zhuo.das.entity

class SaveResultModel {
    var imgLocalUrl: String = ""
    var imgSize: Float = 0F
    var imgSizeDesc: String = ""
}

/*
 * Wraps a numeric code, a message and a SwitchSetData payload created by default.
 */
package com.velvelix.zhuo.das.entity

class SwitchSetModel {
    var code: Int = 0
    var msg: String = ""
    var data: SwitchSetData = SwitchSetData()
}

/*
 * Wraps a numeric code, a message and an AppUpdateModel payload that is never null.
 */
package com.velvelix.zhuo.das.entity

class AppUpdateResp {
    var code: Int = 0
    var msg: String = ""
    var obj: AppUpdateModel = AppUpdateModel()
}

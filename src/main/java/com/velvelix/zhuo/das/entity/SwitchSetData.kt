/*
 * Holds payReferer text and an if_need_vip flag that starts false.
 */
package com.velvelix.zhuo.das.entity

class SwitchSetData {
    var payReferer: String = ""
    var if_need_vip: Boolean = false
}

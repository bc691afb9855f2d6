package com.velvelix.zhuo.das.loginAndVip.model

/** Answer of api/vip/queryVipCardConfig: the image of the VIP promotion. */
class VipCardConfigModel {
    var code: Int = 0
    var msg: String = ""
    var obj: Obj = Obj()

    class Obj {
        var imageUrl: String? = null
    }
}

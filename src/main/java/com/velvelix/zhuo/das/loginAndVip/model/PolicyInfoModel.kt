package com.velvelix.zhuo.das.loginAndVip.model

/** Answer of api/getPolicyInfo: the page of the privacy policy on the server. */
class PolicyInfoModel {
    var code: Int = 0
    var msg: String = ""
    var obj: Obj = Obj()

    class Obj {
        var pageUrl: String = ""
    }

    override fun toString() = "PolicyInfoModel(code=$code, msg=$msg, pageUrl=${obj.pageUrl})"
}

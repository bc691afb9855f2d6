/*
 * Parses responses into PolicyInfoModel through RxHttp's SimpleParser.
 */
package com.velvelix.zhuo.das.activity

import com.velvelix.zhuo.das.loginAndVip.model.PolicyInfoModel
import rxhttp.wrapper.parse.SimpleParser

class PolicyInfoParser : SimpleParser<PolicyInfoModel>()

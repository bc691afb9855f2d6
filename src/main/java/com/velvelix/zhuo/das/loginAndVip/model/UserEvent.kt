package com.velvelix.zhuo.das.loginAndVip.model

/** Posted on EventBus when the stored user changes. */
class UserEvent(val user: User?)

package com.velvelix.zhuo.das.ad

import com.velvelix.zhuo.das.common.SettingsPrefs

/** Whether the personal-recommendation option is offered: a stored state exists. */
object AdNoticeState {
    fun opNoticeState(): Boolean = SettingsPrefs.hasNoticeState()
}

/*
 * Interface holding two implicitly public static final int constants with distinct values.
 */
package com.velvelix.zhuo.das.entity.event;

public interface EventTagConfig {

    int TAG_VIP_DIALOG_CLOSE = 10000; // Vip 对话框关闭
    int TAG_REFRESH_USER_STATUS = 99999;
}

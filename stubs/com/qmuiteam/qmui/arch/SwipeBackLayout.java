// Stand-in for QMUI arch's SwipeBackLayout (com.qmuiteam.qmui.arch.SwipeBackLayout, not served): a plain frame whose swipe-back can be switched off.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private boolean enableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enableSwipeBack) {
        this.enableSwipeBack = enableSwipeBack;
    }
}

// Stand-in for the media picker's LoadingView (com.doris.media.picker.widget): a loading state, or a
// no-permission message with a button; hidden when the content is shown.
package com.doris.media.picker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView extends LinearLayout {
    private final ProgressBar progress;
    private final TextView message;
    private final Button permissionButton;
    private final GradientDrawable buttonBackground = new GradientDrawable();

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 24, 0, 24);
        permissionButton = new Button(context);
        permissionButton.setText("授予权限");
        buttonBackground.setCornerRadius(12);
        buttonBackground.setStroke(2, Color.GRAY);
        permissionButton.setBackground(buttonBackground);
        addView(progress);
        addView(message);
        addView(permissionButton);
        showLoading();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        message.setText("正在加载...");
        permissionButton.setVisibility(GONE);
    }

    public void showNoPermission() {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        message.setText("需要文件访问权限才能查找图片");
        permissionButton.setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setPermissionBtnColor(int color) {
        permissionButton.setTextColor(color);
    }

    public void setPermissionBtnBorderColor(int color) {
        buttonBackground.setStroke(2, color);
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        permissionButton.setOnClickListener(listener);
    }
}

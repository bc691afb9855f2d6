/*
 * Runs the account registration screen. init sets up the top bar, builds the agreement sentence
 * with two tappable titles and reads the purchase flag from the launching intent. registerBtnClick
 * is the one click handler for every control: it flips the password visibility toggles and the
 * agreement checkbox, and it starts validation. checkInput checks the fields in a fixed order and
 * calls doRegister only when all of them pass. doRegister posts the form with a hashed password
 * and handles the server reply on the main thread, using buyFlag to decide whether to open the VIP
 * center.
 */
package com.velvelix.zhuo.das.loginAndVip.ui;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.velvelix.zhuo.das.App;
import com.velvelix.zhuo.das.R;
import com.velvelix.zhuo.das.ViewIds;
import com.velvelix.zhuo.das.activity.PrivacyActivity;
import com.velvelix.zhuo.das.base.BaseActivity;
import com.velvelix.zhuo.das.util.PasswordHasher;
import com.velvelix.zhuo.das.util.UserManager;
import com.velvelix.zhuo.das.loginAndVip.model.ApiModel;
import com.velvelix.zhuo.das.loginAndVip.model.User;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class RegisterActivity extends BaseActivity {

    /**
     * Set once in init from the "isBuy" extra, which defaults to false when the extra is absent.
     * It is read only in the success callback, so init must run before any registration attempt.
     */
    private boolean buyFlag;
    /**
     * Maps a view id to the view found for it, filled lazily by findCachedView. Every view lookup
     * in this class goes through this map.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    // Looks up a view by id and caches it for later lookups
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            // Only found views are stored, so an id with no view is searched again on every call
            // instead of caching null.
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    /**
     * Runs when the screen is set up. The back button just finishes the activity, and a background
     * alpha of 0 leaves the top bar see-through over the transparent status bar.
     */
    @Override
    protected void init() {
        ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener((View v) -> {
            finish();
        });
        ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).setBackgroundAlpha(0);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The span offsets below are character indices into this exact text. 11 to 17 (end
        // exclusive) covers the first bracketed title including both brackets, and 18 to 24 covers
        // the second, ending at the text length of 24. Changing the wording means recounting these
        // offsets.
        builder.append("登录即表示已阅读并同意《隐私政策》、《用户协议》");
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#8F92FE"));

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ((QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)).setSelected(true);
                ((QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)).setImageResource(R.mipmap.login_checkbox_sel);

                // Before opening the document viewer, tapping a title also ticks the agreement
                // checkbox. The argument 0 or 1 is the only difference between the two links.
                PrivacyActivity.Companion.launch(mContext, 0);
            }
        };
        builder.setSpan(privacyClick, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan userClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ((QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)).setSelected(true);
                ((QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)).setImageResource(R.mipmap.login_checkbox_sel);

                PrivacyActivity.Companion.launch(mContext, 1);
            }
        };
        builder.setSpan(userClick, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour spans use the same ranges as the click spans, so only the two titles are
        // coloured. The separator at index 17 gets no span.
        builder.setSpan(blueSpan, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#8F92FE")), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)findCachedView(ViewIds.agreementText)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)findCachedView(ViewIds.agreementText)).setText(builder);

        // This runs after the spans are built. Its value matters only once a registration
        // succeeds.
        buyFlag = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Handles clicks for all controls by comparing the clicked view with each cached view. Each
     * visibility toggle flips its selected state and then switches both the icon and the
     * transformation method, so the icon and the visible or masked text stay in step. The cursor
     * is then moved to the end of the field after the transformation change.
     */
    public final void registerBtnClick(@NotNull View v) {

        if (Intrinsics.areEqual(v, (QMUIAlphaImageButton)findCachedView(ViewIds.passwordToggle))) {
            ((QMUIAlphaImageButton)findCachedView(ViewIds.passwordToggle)).setSelected(!((QMUIAlphaImageButton)findCachedView(ViewIds.passwordToggle)).isSelected());
            if (((QMUIAlphaImageButton)findCachedView(ViewIds.passwordToggle)).isSelected()) {
                ((QMUIAlphaImageButton)findCachedView(ViewIds.passwordToggle)).setImageResource(R.mipmap.login_password_show);
                ((EditText)findCachedView(ViewIds.passwordEdit)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else {
                ((QMUIAlphaImageButton)findCachedView(ViewIds.passwordToggle)).setImageResource(R.mipmap.login_password_hide);
                ((EditText)findCachedView(ViewIds.passwordEdit)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText)findCachedView(ViewIds.passwordEdit)).setSelection(((EditText)findCachedView(ViewIds.passwordEdit)).length());
        }else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton)findCachedView(ViewIds.confirmPasswordToggle))) {
            ((QMUIAlphaImageButton)findCachedView(ViewIds.confirmPasswordToggle)).setSelected(!((QMUIAlphaImageButton)findCachedView(ViewIds.confirmPasswordToggle)).isSelected());
            if (((QMUIAlphaImageButton)findCachedView(ViewIds.confirmPasswordToggle)).isSelected()) {
                ((QMUIAlphaImageButton)findCachedView(ViewIds.confirmPasswordToggle)).setImageResource(R.mipmap.login_password_show);
                ((EditText)findCachedView(ViewIds.confirmPasswordEdit)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else {
                ((QMUIAlphaImageButton)findCachedView(ViewIds.confirmPasswordToggle)).setImageResource(R.mipmap.login_password_hide);
                ((EditText)findCachedView(ViewIds.confirmPasswordEdit)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText)findCachedView(ViewIds.confirmPasswordEdit)).setSelection(((EditText)findCachedView(ViewIds.confirmPasswordEdit)).length());
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton)findCachedView(ViewIds.registerButton))) {
            // The register button only starts validation. All network work happens in doRegister,
            // reached from checkInput.
            checkInput();
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)) || Intrinsics.areEqual(v, (TextView)findCachedView(ViewIds.agreementText))) {
            ((QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)).setSelected(!((QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)).isSelected());
            if (((QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)).isSelected()) {
                ((QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)).setImageResource(R.mipmap.login_checkbox_sel);
            }else {
                ((QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)).setImageResource(R.mipmap.login_checkbox_nor);
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows a tip and stops: empty account, account
     * shorter than 6, empty password, password shorter than 6, mismatched confirmation, then an
     * unticked agreement. Inputs are trimmed first, so "  abc12 " becomes "abc12", has length 5,
     * and is rejected as too short.
     */
    private final void checkInput() {
        String username = StringsKt.trim(((EditText)findCachedView(ViewIds.accountEdit)).getText().toString()).toString();
        if (username.length() == 0) {
            showNormalTip((QMUITopBarLayout)findCachedView(ViewIds.topBar), "请输入账号");
        } else if (username.length() < 6) {
            showNormalTip((QMUITopBarLayout)findCachedView(ViewIds.topBar), "账号的长度不能少于6个字符");
        } else {
            String pwd = StringsKt.trim(((EditText)findCachedView(ViewIds.passwordEdit)).getText().toString()).toString();
            if (pwd.length() == 0) {
                showNormalTip((QMUITopBarLayout)findCachedView(ViewIds.topBar), "请输入密码");
            } else if (pwd.length() < 6) {
                showNormalTip((QMUITopBarLayout)findCachedView(ViewIds.topBar), "密码的长度不能少于6个字符");
            } else {
                String confirm = StringsKt.trim(((EditText)findCachedView(ViewIds.confirmPasswordEdit)).getText().toString()).toString();
                // Both passwords have been trimmed, so entries that differ only in leading or
                // trailing spaces count as equal. The trimmed value is the one that gets hashed.
                if (!Intrinsics.areEqual(pwd, confirm)) {
                    showNormalTip((QMUITopBarLayout)findCachedView(ViewIds.topBar), "密码不一致");
                } else {
                    if (((QMUIAlphaImageButton)findCachedView(ViewIds.agreementCheck)).isSelected()) {
                        this.doRegister(username, pwd);
                    } else {
                        showNormalTip((QMUITopBarLayout)findCachedView(ViewIds.topBar), "请阅读并同意隐私政策和用户协议");
                    }
                }
            }
        }
    }

    /**
     * Shows a loading tip, then sends a form post. Only the hash of the password leaves the
     * device, and that same hash is later stored on the saved user.
     */
    private final void doRegister(String username, String pwd) {
        showLoading("请稍后...");
        String passwordHash = PasswordHasher.hash(pwd);

        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", passwordHash);
        request.add("loginType", "1");
        request.add("packageName", App.getInstance().getPackageName());

        // RxLife.asOnMain delivers the result on the main thread and ties the request to this
        // activity's lifecycle. That is why the callbacks can touch views and call finish
        // directly.
        request.asClass(ApiModel.class).as(RxLife.asOnMain(this))
                .subscribe((ApiModel it) -> {
                    this.hideLoading();
                    // Reply codes: 200 means success, 1 shows an account-exists tip. Any other
                    // code shows the server message, or a generic network tip when the message is
                    // empty.
                    if (it.getCode() == 200) {
                        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
                        User user = it.getObj();
                        // The returned user gets the password hash attached before it is saved, so
                        // later use of the saved user sees the hash and not the typed password.
                        user.setPassword(passwordHash);
                        UserManager.getInstance().saveUser(user);
                        // The VIP center opens only when the screen was launched for a purchase
                        // and the new user's isVip value is 0. Either way this activity still sets
                        // RESULT_OK and finishes.
                        if (this.buyFlag) {
                            if (user.getIsVip() == 0) {
                                AnkoInternals.internalStartActivity(this, VipCenterActivity.class, new Pair[0]);
                            }
                        }
                        // RESULT_OK tells the caller the registration succeeded.
                        this.setResult(RESULT_OK);
                        this.finish();
                    } else if (it.getCode() == 1) {
                        this.showErrorTip((QMUITopBarLayout)this.findCachedView(ViewIds.topBar), "账号已存在");
                    } else if (TextUtils.isEmpty(it.getMsg())) {
                        this.showErrorTip((QMUITopBarLayout)this.findCachedView(ViewIds.topBar), "网络异常，请重试！");
                    } else {
                        this.showErrorTip((QMUITopBarLayout)this.findCachedView(ViewIds.topBar), it.getMsg());
                    }

                }, (Throwable it) -> {
                    // A transport or parsing failure hides the loading tip first, so the screen is
                    // not left blocked, and then shows the generic network tip.
                    this.hideLoading();
                    this.showErrorTip((QMUITopBarLayout)this.findCachedView(ViewIds.topBar), "网络异常，请重试！");
                });
    }
}

/*
 * Sign-in screen that accepts an account and password or a WeChat authorization, and on success
 * stores the returned user through UserManager and closes itself. Password login posts a hash of
 * the password to api/dologin. WeChat login chains requests in order: authorization code to access
 * token, token to user profile, and profile to api/doRegister; when registration answers code 1, a
 * follow-up login to api/dologin uses the openid. Each intermediate step leaves the loading
 * indicator visible, and only the step that ends a chain, in success or failure, hides it. Both
 * paths require the consent checkbox. The buyFlow flag, read from the launching intent, sends a
 * non-VIP user on to VipCenterActivity after a successful login.
 */
package com.velvelix.zhuo.das.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.velvelix.zhuo.das.App;
import com.velvelix.zhuo.das.R;
import com.velvelix.zhuo.das.ViewIds;
import com.velvelix.zhuo.das.activity.PrivacyActivity;
import com.velvelix.zhuo.das.base.BaseActivity;
import com.velvelix.zhuo.das.util.PasswordHasher;
import com.velvelix.zhuo.das.util.UserManager;
import com.velvelix.zhuo.das.util.WechatLoginHelper;
import com.velvelix.zhuo.das.loginAndVip.model.ApiModel;
import com.velvelix.zhuo.das.loginAndVip.model.User;
import com.velvelix.zhuo.das.loginAndVip.wechatpay.WechatLoginModel;
import com.velvelix.zhuo.das.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class LoginActivity extends BaseActivity {
    /**
     * Single shared instance that launch() delegates to.
     */
    public static final Starter starter = new Starter(null);

    public static final class Starter {
        private Starter() {
        }

        /**
         * Public constructor that ignores its argument and delegates to the private one, so the
         * outer class can create the single instance.
         */
        public Starter(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Does nothing on a null context; otherwise starts LoginActivity with the boolean under
         * the extra "isBuy", which init() later reads back into buyFlow.
         */
        public final void startActivity(Context context, boolean isBuy) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, LoginActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }

    public static final void launch(Context context, boolean isBuy) {
        starter.startActivity(context, isBuy);
    }

    /**
     * Static forwarder to the private token request, so the anonymous WeChat listener can start
     * the chain through an explicit LoginActivity reference.
     */
    public static final void requestAccessToken(LoginActivity loginActivity, String code) {
        loginActivity.fetchWechatAccessToken(code);
    }

    /**
     * Exposes the base activity's mContext to the anonymous span click handlers in init().
     */
    public static final Context contextOf(LoginActivity loginActivity) {
        return loginActivity.mContext;
    }

    /**
     * Static forwarder to showNormalTip for the anonymous WeChat listener.
     */
    public static final void showTip(LoginActivity loginActivity, View targetView, String tip) {
        loginActivity.showNormalTip(targetView, tip);
    }

    /**
     * True when the screen was opened with isBuy set. After a successful login it decides whether
     * a non-VIP user continues to VipCenterActivity, and it is passed on to RegisterActivity.
     */
    private boolean buyFlow;
    /**
     * Launcher for RegisterActivity; it is created in init() because registerForActivityResult has
     * to be called before the activity is started.
     */
    private ActivityResultLauncher<Intent> mRegister;
    /**
     * View lookups by id, filled lazily by findCachedView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * Returns the view for an id from viewCache and falls back to findViewById on a miss. Only
     * non-null results are stored, so an id absent from the layout is looked up again on every
     * call and returns null each time.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        Integer key = Integer.valueOf(id);
        Object cached = cache.get(key);
        if (cached == null) {
            View view = findViewById(id);
            if (view == null) {
                view = (View) null;
            } else {
                cache.put(key, view);
                cached = view;
            }
        }
        return (View) cached;
    }

    @Override
    protected void init() {
        boolean wechatConfigured = true;

        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(this::onBackClick);
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setBackgroundAlpha(0);
        // A registration that finishes with RESULT_OK also closes this screen, through
        // onRegisterResult.
        mRegister = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRegisterResult);
        ((QMUIAlphaImageButton) findCachedView(ViewIds.loginButton)).setEnabled(false);
        // The login button starts disabled, and the two watchers re-enable it only while both
        // fields are non-empty. For example, account "a" with an empty password keeps it off.
        EditText editText = (EditText) findCachedView(ViewIds.accountInput);
        // Kotlin check that throws NullPointerException, carrying the given name, if the view is
        // missing from the layout.
        Intrinsics.checkNotNullExpressionValue(editText, "et_account");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Recomputes from both fields rather than from s alone, since an edit to either field
            // can change the outcome.
            @Override
            public void afterTextChanged(Editable s) {
                ((QMUIAlphaImageButton) LoginActivity.this.findCachedView(ViewIds.loginButton))
                        .setEnabled(((EditText) LoginActivity.this.findCachedView(ViewIds.accountInput)).length() > 0 && ((EditText) LoginActivity.this.findCachedView(ViewIds.passwordInput)).length() > 0);
            }
        });
        EditText passwordText = (EditText) findCachedView(ViewIds.passwordInput);
        Intrinsics.checkNotNullExpressionValue(passwordText, "et_password");
        // Same rule as the account watcher, so the order in which the fields are filled does not
        // matter.
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((QMUIAlphaImageButton) LoginActivity.this.findCachedView(ViewIds.loginButton))
                        .setEnabled(((EditText) LoginActivity.this.findCachedView(ViewIds.accountInput)).length() > 0 && ((EditText) LoginActivity.this.findCachedView(ViewIds.passwordInput)).length() > 0);
            }
        });
        boolean hasWechatConfig = "".length() == 0 ? false : true;
        if (!hasWechatConfig) {
            wechatConfigured = false;
        }

        // Without WeChat configuration, the tip image and the WeChat button are removed from the
        // layout; otherwise the WeChat API is registered before any login attempt.
        if (!wechatConfigured) {
            ImageView tipImage = (ImageView) findCachedView(ViewIds.tipImage);
            Intrinsics.checkNotNullExpressionValue(tipImage, "iv_tip");
            tipImage.setVisibility(View.GONE);
            QMUIAlphaImageButton wechatButton = (QMUIAlphaImageButton) findCachedView(ViewIds.wechatButton);
            Intrinsics.checkNotNullExpressionValue(wechatButton, "qib_wechat");
            wechatButton.setVisibility(View.GONE);
        } else {
            WXAPIFactory.createWXAPI(this, "", false).registerApp("");
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The span offsets below index this exact text. 《隐私政策》 (privacy policy) runs from 11 to 17
        // and 《用户协议》 (user agreement) from 18 to 24, end-exclusive, so any change to the wording
        // means recomputing them.
        builder.append("登录即表示已阅读并同意《隐私政策》、《用户协议》");
        // Opening either document also ticks the consent checkbox. The privacy link passes 0 to
        // PrivacyActivity and the agreement link passes 1.
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                ((QMUIAlphaImageButton) LoginActivity.this.findCachedView(ViewIds.checkbox)).setSelected(true);
                ((QMUIAlphaImageButton) LoginActivity.this.findCachedView(ViewIds.checkbox)).setImageResource(R.mipmap.login_checkbox_sel);
                PrivacyActivity.launch(LoginActivity.contextOf(LoginActivity.this), 0);
            }
        };
        builder.setSpan(privacyClick, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                ((QMUIAlphaImageButton) LoginActivity.this.findCachedView(ViewIds.checkbox)).setSelected(true);
                ((QMUIAlphaImageButton) LoginActivity.this.findCachedView(ViewIds.checkbox)).setImageResource(R.mipmap.login_checkbox_sel);
                PrivacyActivity.launch(LoginActivity.contextOf(LoginActivity.this), 1);
            }
        };
        builder.setSpan(agreementClick, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both links share one colour. The TextView also needs LinkMovementMethod, set next, or
        // the clickable spans would not receive taps.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#8F92FE")), 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#8F92FE")), 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findCachedView(ViewIds.agreementText)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findCachedView(ViewIds.agreementText)).setText(builder);
        // Read last in init(); buyFlow stays false when the extra is absent.
        buyFlow = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Single click handler that tells views apart by identity against the cached instances:
     * register, password visibility, login, WeChat, and the consent checkbox or agreement text. A
     * view matching none of these is ignored.
     */
    public final void loginBtnClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        if (Intrinsics.areEqual(v, (QMUIAlphaTextView) findCachedView(ViewIds.registerButton))) {
            Intent intent = new Intent(this.mContext, RegisterActivity.class);
            intent.putExtra("isBuy", buyFlow);
            // The result comes back to onRegisterResult.
            mRegister.launch(intent);
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle))) {
            ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle)).setSelected(!((QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle)).isSelected());
            // Selected means the password is shown in plain text. The cursor is then moved to the
            // end, so further typing appends after the transformation changes.
            if (((QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle)).isSelected()) {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle)).setImageResource(R.mipmap.login_password_show);
                ((EditText) findCachedView(ViewIds.passwordInput)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordToggle)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) findCachedView(ViewIds.passwordInput)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findCachedView(ViewIds.passwordInput)).setSelection(((EditText) findCachedView(ViewIds.passwordInput)).length());
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findCachedView(ViewIds.loginButton))) {
            // Validation and the consent check happen inside attemptLogin.
            attemptLogin();
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findCachedView(ViewIds.wechatButton))) {
            startWechatAuth();
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findCachedView(ViewIds.checkbox)) || Intrinsics.areEqual(v, (TextView) findCachedView(ViewIds.agreementText))) {
            ((QMUIAlphaImageButton) findCachedView(ViewIds.checkbox)).setSelected(!((QMUIAlphaImageButton) findCachedView(ViewIds.checkbox)).isSelected());
            // The checkbox's selected state is what startWechatAuth and attemptLogin read as
            // consent, and the image only mirrors it.
            if (((QMUIAlphaImageButton) findCachedView(ViewIds.checkbox)).isSelected()) {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.checkbox)).setImageResource(R.mipmap.login_checkbox_sel);
            } else {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.checkbox)).setImageResource(R.mipmap.login_checkbox_nor);
            }
        }
    }

    /**
     * Without consent it only shows a tip. With consent, a success hands the authorization code to
     * the token chain through requestAccessToken, while errors and cancellation show a tip; no
     * loading indicator is raised at this stage.
     */
    private final void startWechatAuth() {
        if (((QMUIAlphaImageButton) findCachedView(ViewIds.checkbox)).isSelected()) {
            WechatLoginHelper.init(this, "");
            WechatLoginHelper.getInstance().login(new WechatLoginHelper.LoginListener() {
                @Override
                public void onSuccess(String code) {
                    Intrinsics.checkNotNullParameter(code, "code");
                    LoginActivity.requestAccessToken(LoginActivity.this, code);
                }

                @Override
                public void onError() {
                    LoginActivity.showTip(LoginActivity.this, (QMUITopBarLayout) LoginActivity.this.findCachedView(ViewIds.topBar), "登录失败");
                }

                @Override
                public void onCancel() {
                    LoginActivity.showTip(LoginActivity.this, (QMUITopBarLayout) LoginActivity.this.findCachedView(ViewIds.topBar), "用户取消");
                }
            });
            return;
        }
        showNormalTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "请阅读并勾选用户协议");
    }

    /**
     * Checks in order that the account is non-empty, the password is non-empty and consent is
     * ticked. The first failing check shows its tip and stops.
     */
    private final void attemptLogin() {
        String account = ((EditText) findCachedView(ViewIds.accountInput)).getText().toString();
        if (TextUtils.isEmpty(account)) {
            showNormalTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "请输入账号");
            return;
        }
        String password = ((EditText) findCachedView(ViewIds.passwordInput)).getText().toString();
        if (TextUtils.isEmpty(password)) {
            showNormalTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "请输入密码");
        } else if (((QMUIAlphaImageButton) findCachedView(ViewIds.checkbox)).isSelected()) {
            loginWithPassword(account, password);
        } else {
            showNormalTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "请阅读并同意隐私政策和用户协议");
        }
    }

    private final void loginWithPassword(String username, String password) {
        showLoading("正在登录...");
        // Only the hash is sent, and the same hash is later stored on the User as its password.
        String hashedPassword = PasswordHasher.hash(password);
        RxHttpFormParam requestBuilder = RxHttp.postForm("api/dologin");
        requestBuilder.add("appid", "YOUR_APP_ID");
        requestBuilder.add("username", username);
        requestBuilder.add("pwd", hashedPassword);
        requestBuilder.add("packageName", App.getInstance().getPackageName());
        // RxLife.asOnMain delivers the response on the main thread and binds the request to this
        // activity's lifecycle.
        requestBuilder.asClass(ApiModel.class)
                .as(RxLife.asOnMain(this))
                .subscribe(response -> onPasswordLoginResult(hashedPassword, response),
                        error -> onPasswordLoginError(error));
    }

    /**
     * Registers the WeChat account with the openid as username and as the input to the password
     * hash, tagging it with loginType 2 and the profile nickname.
     */
    private final void registerWechatUser(WechatUserInfo userInfo) {
        String hashedPassword = PasswordHasher.hash(userInfo.openid);
        RxHttpFormParam requestBuilder = RxHttp.postForm("api/doRegister");
        requestBuilder.add("appid", "YOUR_APP_ID");
        requestBuilder.add("username", userInfo.openid);
        requestBuilder.add("pwd", hashedPassword);
        requestBuilder.add("loginType", "2");
        requestBuilder.add("nickName", userInfo.nickname);
        requestBuilder.add("packageName", App.getInstance().getPackageName());
        // The hash travels with the response, so onWechatRegisterResult can store it on the saved
        // user.
        requestBuilder.asClass(ApiModel.class)
                .as(RxLife.asOnMain(this))
                .subscribe(response -> onWechatRegisterResult(hashedPassword, userInfo, response),
                        error -> onWechatRegisterError(error));
    }

    /**
     * First step of the WeChat chain: exchanges the authorization code for an access token and
     * openid. The loading indicator shown here stays up through every later step until one of them
     * ends the chain.
     */
    private final void fetchWechatAccessToken(String code) {
        showLoading("正在登录...");
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "", "", code);
        Intrinsics.checkNotNullExpressionValue(url, "format(format, *args)");
        RxHttp.get(url)
                .asClass(WechatLoginModel.class)
                .as(RxLife.asOnMain(this))
                .subscribe(response -> onAccessTokenResult(response),
                        error -> onAccessTokenError(error));
    }

    /**
     * Second step: requests the profile for the token and openid returned by the first step.
     */
    private final void fetchWechatUserInfo(String openId, String accessToken) {
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openId);
        Intrinsics.checkNotNullExpressionValue(url, "format(format, *args)");
        RxHttp.get(url)
                .asClass(WechatUserInfo.class)
                .as(RxLife.asOnMain(this))
                .subscribe(response -> {
                    // A missing or empty errcode counts as success and moves on to registration;
                    // any other value ends the chain with a retry tip.
                    if (response.errcode == null || response.errcode.length() == 0) {
                        Intrinsics.checkNotNullExpressionValue(response, "response");
                        registerWechatUser(response);
                        return;
                    }
                    hideLoading();
                    showNormalTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "登录失败，请重试");
                }, error -> onUserInfoError(error));
    }

    /**
     * Final step, reached only from onWechatRegisterResult on code 1. It logs in the openid-based
     * account, and its handlers hide the loading indicator.
     */
    private void loginWechatAccount(String username, String password) {
        String hashedPassword = PasswordHasher.hash(password);
        RxHttpFormParam requestBuilder = RxHttp.postForm("api/dologin");
        requestBuilder.add("appid", "YOUR_APP_ID");
        requestBuilder.add("username", username);
        requestBuilder.add("pwd", hashedPassword);
        requestBuilder.add("packageName", App.getInstance().getPackageName());
        requestBuilder.asClass(ApiModel.class)
                .as(RxLife.asOnMain(this))
                .subscribe(response -> onWechatLoginResult(hashedPassword, response),
                        error -> onWechatLoginError(error));
    }

    private final void onBackClick(View v) {
        finish();
    }

    /**
     * Any result other than RESULT_OK keeps this screen open so the user can still sign in.
     */
    private final void onRegisterResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    /**
     * On code 200 it saves the user with the hashed password and closes; a non-VIP user in the buy
     * flow is first sent to VipCenterActivity. Other codes show the server message, or a generic
     * network tip when that message is empty, and keep the screen open for another try.
     */
    private final void onPasswordLoginResult(String hashedPassword, ApiModel response) {
        hideLoading();

        if (response.getCode() == 200) {
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            User user = response.getObj();
            user.setPassword(hashedPassword);
            UserManager.getInstance().saveUser(user);
            if (buyFlow && !UserManager.getInstance().isVip()) {
                AnkoInternals.internalStartActivity(this, VipCenterActivity.class, new Pair[0]);
            }
            finish();
            return;
        } else if (TextUtils.isEmpty(response.getMsg())) {
            showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "网络异常，请重试！");
        } else {
            showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), response.getMsg());
        }
    }

    /**
     * Request or parsing failure; the screen stays open and the fields keep their input.
     */
    private final void onPasswordLoginError(Throwable error) {
        hideLoading();
        showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "登录失败");
    }

    /**
     * Same outcome handling as onPasswordLoginResult, except that VIP status comes from the
     * returned user's isVip field, and VipCenterActivity opens when that field is 0.
     */
    private final void onWechatLoginResult(String hashedPassword, ApiModel response) {
        hideLoading();

        if (response.getCode() == 200) {
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            User user = response.getObj();
            user.setPassword(hashedPassword);
            UserManager.getInstance().saveUser(user);
            if (buyFlow && user.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(this, VipCenterActivity.class, new Pair[0]);
            }
            finish();
            return;
        } else if (TextUtils.isEmpty(response.getMsg())) {
            showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "网络异常，请重试！");
        } else {
            showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), response.getMsg());
        }
    }

    private final void onWechatLoginError(Throwable error) {
        hideLoading();
        showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "登录失败");
    }

    /**
     * On code 200 the new account is stored directly. On code 1 the chain continues to
     * loginWechatAccount with the same openid and the loading indicator stays up. Any other code
     * hides the indicator and shows the message, or a generic tip when the message is empty.
     */
    private final void onWechatRegisterResult(String hashedPassword, WechatUserInfo userInfo, ApiModel response) {
        if (response.getCode() == 200) {
            hideLoading();
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            User user = response.getObj();
            user.setPassword(hashedPassword);
            UserManager.getInstance().saveUser(user);
            if (buyFlow && user.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(this, VipCenterActivity.class, new Pair[0]);
            }
            finish();
            return;
        } else if (response.getCode() == 1) {
            // The openid serves as both username and password of the WeChat account
            String openId = userInfo.openid;
            Intrinsics.checkNotNullExpressionValue(openId, "userInfo.openid");
            String password = userInfo.openid;
            Intrinsics.checkNotNullExpressionValue(password, "userInfo.openid");
            loginWechatAccount(openId, password);
        } else {
            hideLoading();
            if (TextUtils.isEmpty(response.getMsg())) {
                showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "网络异常，请重试！");
            } else {
                showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), response.getMsg());
            }
        }
    }

    /**
     * Ends the WeChat chain when the registration request itself fails.
     */
    private final void onWechatRegisterError(Throwable error) {
        hideLoading();
        showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "网络异常，请重试！");
    }

    /**
     * Throws if either field is missing from the response, before the profile request is made.
     */
    private final void onAccessTokenResult(WechatLoginModel response) {
        String openId = response.openid;
        Intrinsics.checkNotNullExpressionValue(openId, "response.openid");
        String accessToken = response.access_token;
        Intrinsics.checkNotNullExpressionValue(accessToken, "response.access_token");
        fetchWechatUserInfo(openId, accessToken);
    }

    /**
     * Failure of the token exchange ends the chain, hiding the loading indicator shown in
     * fetchWechatAccessToken.
     */
    private final void onAccessTokenError(Throwable error) {
        hideLoading();
        showNormalTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "登录失败，请重试");
    }

    /**
     * Failure of the profile request ends the chain with the same tip as the token step.
     */
    private final void onUserInfoError(Throwable error) {
        hideLoading();
        showNormalTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "登录失败，请重试");
    }
}

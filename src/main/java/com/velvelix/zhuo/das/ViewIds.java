/*
 * Holds layout view ids as constants under the same names as their R.id entries, so screens read
 * ViewIds.userName and the like instead of R.id directly.
 */
package com.velvelix.zhuo.das;

/** View ids that screens look up by name. */
public final class ViewIds {
    public static final int topBar = R.id.topBar;
    public static final int passwordToggle = R.id.passwordToggle;
    public static final int checkbox = R.id.checkbox;
    public static final int agreementCheck = R.id.agreementCheck;
    public static final int passwordInput = R.id.passwordInput;
    public static final int qtv_delete = R.id.qtv_delete;
    public static final int confirmPasswordToggle = R.id.confirmPasswordToggle;
    public static final int agreementText = R.id.agreementText;
    /**
     * top_bar and topBar are distinct ids, as are pairs such as passwordInput and passwordEdit, so
     * the one declared in the layout being read must be used.
     */
    public static final int top_bar = R.id.top_bar;
    public static final int qtv_all_check = R.id.qtv_all_check;
    public static final int passwordEdit = R.id.passwordEdit;
    public static final int confirmPasswordEdit = R.id.confirmPasswordEdit;
    public static final int userName = R.id.userName;
    public static final int loginButton = R.id.loginButton;
    public static final int accountInput = R.id.accountInput;
    public static final int recyclerView = R.id.recyclerView;
    public static final int wechatButton = R.id.wechatButton;
    public static final int registerButton = R.id.registerButton;
    public static final int empty_view = R.id.empty_view;
    public static final int vipImage = R.id.vipImage;
    public static final int tipImage = R.id.tipImage;
    public static final int recycler_screenshot = R.id.recycler_screenshot;
    public static final int fl_container = R.id.fl_container;
    public static final int accountEdit = R.id.accountEdit;

    /**
     * Private, so the class is used only through its constants.
     */
    private ViewIds() {
    }
}

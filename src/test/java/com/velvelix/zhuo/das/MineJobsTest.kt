/*
 * Runs the Mine tab's account, VIP, policy, about and update flows under Robolectric, with the
 * app's requests going to a fresh AppServerStub started before each test and stopped after it.
 * Each new screen is reached by taking the intent the previous screen recorded as started and
 * building that activity class from it. So every step depends on the click before it having
 * started exactly that screen. Server answers arrive asynchronously and are awaited by polling
 * with waitUntil. Tips are read by collecting the text of every TextView inside the dialogs shown
 * so far. Several tests also check what the server received, such as the hashed password.
 */
package com.velvelix.zhuo.das

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.activity.AboutUsActivity
import com.velvelix.zhuo.das.activity.MainActivity
import com.velvelix.zhuo.das.activity.PrivacyActivity
import com.velvelix.zhuo.das.common.SettingsPrefs
import com.velvelix.zhuo.das.config.AppConfig
import com.velvelix.zhuo.das.loginAndVip.model.ApiModel
import com.velvelix.zhuo.das.loginAndVip.ui.LoginActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.velvelix.zhuo.das.loginAndVip.ui.RegisterActivity
import com.velvelix.zhuo.das.loginAndVip.ui.UserActivity
import com.velvelix.zhuo.das.loginAndVip.ui.VipAdDialog
import com.velvelix.zhuo.das.loginAndVip.ui.VipCenterActivity
import com.velvelix.zhuo.das.server.AppServerStub
import com.velvelix.zhuo.das.util.PasswordHasher
import com.velvelix.zhuo.das.util.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rxhttp.wrapper.param.RxHttp

/**
 * Finds a view by id and casts it to the type the caller asks for; the !! makes a missing id fail
 * the test at the lookup rather than at a later use.
 */
private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

/**
 * The same lookup for a dialog's views, used on the promotion dialog.
 */
private fun <T : View> android.app.Dialog.v(id: Int): T = findViewById<T>(id)!!

/** J3, J4, J20 to J26: Mine tab, account, VIP, policy, about and update, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server
     * object.
     */
    private val server = AppServerStub()

    @Before
    fun startServer() {
        // The value returned by start(0) becomes the app's base URL, so every request the app
        // makes in this test reaches this server.
        AppConfig.baseUrl = server.start(0)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls the condition, draining the main looper before each check so that results posted back
     * to the main thread have been delivered.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        // The deadline is wall-clock time, 10 seconds from now, because the server answers on real
        // background threads.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // A short real sleep lets those background threads make progress between polls.
            Thread.sleep(20)
        }
        // The message names what was awaited, so a timeout shows which step stalled.
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Walks the view tree depth-first in child order and returns the text of every TextView,
     * including EditTexts and buttons that extend it. Any other leaf view contributes nothing, and
     * a group contributes the concatenated texts of its children.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView) listOf(v.text.toString()) else emptyList()

    /** Texts of every dialog shown so far (tips, promotion, update). */
    private fun dialogTexts() = ShadowDialog.getShownDialogs().flatMap { texts(it.window!!.decorView) }

    /**
     * Waits until a text appears in any shown dialog, so it also passes for a promotion or update
     * dialog that carries the text.
     */
    private fun waitForTip(text: String) = waitUntil("tip $text") { text in dialogTexts() }

    /**
     * Takes the next started intent off the queue, which consumes it, and asserts its target
     * class. It then builds, creates, starts and resumes that activity from the intent. If nothing
     * was started, the intent is null and the test fails there.
     */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The Mine tab: MainActivity's second tab (MineFragment). */
    private fun openMine(): MainActivity {
        // Only the Mine screen is built; MainActivity opens on its first tab.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 1 selects the second tab, and the idle runs the resulting fragment work before any
        // lookup in it.
        main.v<com.qmuiteam.qmui.widget.tab.QMUITabSegment>(R.id.tabs).selectTab(1)
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** The text of the latest tip (QMUITipDialog) shown. */
    private fun lastTip() = texts(ShadowDialog.getShownDialogs().last { it is QMUITipDialog }.window!!.decorView).last()

    private fun mineRows(main: Activity): RecyclerView = main.v(R.id.recyclerView)

    /**
     * Scrolling first and then idling makes the row laid out and bound.
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, which the !!
     * turns into a failure.
     */
    private fun clickRow(main: Activity, position: Int) {
        mineRows(main).scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        mineRows(main).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun type(a: Activity, id: Int, text: String) = a.v<EditText>(id).setText(text)

    /**
     * Registers an account straight through the HTTP API, without the register screen. It sends
     * the password hashed with PasswordHasher and blocks until the answer arrives. A code of 200
     * is required.
     */
    private fun registerOnServer(name: String, password: String) {
        val answer = RxHttp.postForm("api/doRegister").add("username", name)
            .add("pwd", PasswordHasher.hash(password)).add("loginType", "1")
            .asClass(ApiModel::class.java).blockingFirst()
        assertEquals(200, answer.code)
    }

    /**
     * Fills in the login screen, ticks the agreement checkbox and taps login. It returns the
     * screen without waiting, so callers can wait for either the screen finishing or an error tip.
     */
    private fun login(from: Activity, name: String, password: String): LoginActivity {
        val login = open(from, LoginActivity::class.java)
        type(login, R.id.accountInput, name)
        type(login, R.id.passwordInput, password)
        login.v<View>(R.id.checkbox).performClick()
        login.v<View>(R.id.loginButton).performClick()
        return login
    }

    @Test
    fun registerRefusesEachCheckInOrderThenSavesTheUser() {
        val main = openMine()
        main.v<View>(R.id.userName).performClick()
        val login = open(main, LoginActivity::class.java)
        login.v<View>(R.id.registerButton).performClick()
        // The login screen starts registration for a result, so its intent comes from the
        // for-result queue rather than from nextStartedActivity.
        val reg = Robolectric.buildActivity(RegisterActivity::class.java,
            shadowOf(login).nextStartedActivityForResult.intent).setup().get()
        val button = reg.v<View>(R.id.registerButton)
        val steps = listOf(
            Triple("", "", "请输入账号"),
            Triple("abc", "", "账号的长度不能少于6个字符"),
            Triple("newuser1", "", "请输入密码"),
            Triple("newuser1", "12345", "密码的长度不能少于6个字符"),
            Triple("newuser1", "secret1", "密码不一致"))
        // Each row fixes one more field than the row before, so the tip shown is that of the first
        // check still failing. The rows run: empty account, account of 3 characters, empty
        // password, password of 5 characters, then mismatched confirmation.
        for ((account, password, tip) in steps) {
            type(reg, R.id.accountEdit, account)
            type(reg, R.id.passwordEdit, password)
            // The confirmation is always a different word, so the mismatch tip can only come last,
            // after the account and password checks pass.
            type(reg, R.id.confirmPasswordEdit, "other")
            button.performClick()
            assertEquals(tip, lastTip())
        }
        type(reg, R.id.confirmPasswordEdit, "secret1")
        button.performClick()
        assertEquals("请阅读并同意隐私政策和用户协议", lastTip())
        // A null last request shows that validation and the agreement check stopped registration
        // before any request was sent.
        assertEquals(null, server.lastRequest("api/doRegister"))

        reg.v<View>(R.id.agreementCheck).performClick()
        button.performClick()
        // Registration ends with the screen finishing, which happens only after the server's
        // answer has been handled.
        waitUntil("registration") { reg.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(reg).resultCode)
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        // The server stored the hash of the password, not the typed text.
        assertEquals(PasswordHasher.hash("secret1"), server.lastRequest("api/doRegister")["pwd"])
        assertEquals("newuser1", UserManager.getInstance().currentUser.username)
        // The Mine screen built before registering already shows the new name, so it follows the
        // login state without being rebuilt.
        assertEquals("newuser1", main.v<TextView>(R.id.userName).text.toString())

        // A second register screen is built with no intent; the server refuses the duplicate name,
        // and the screen stays open.
        val again = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(again, R.id.accountEdit, "newuser1")
        type(again, R.id.passwordEdit, "secret2")
        type(again, R.id.confirmPasswordEdit, "secret2")
        again.v<View>(R.id.agreementCheck).performClick()
        again.v<View>(R.id.registerButton).performClick()
        waitForTip("账号已存在")
        assertFalse(again.isFinishing)
    }

    @Test
    fun loginSendsTheHashShowsTheServersMessageAndNamesTheUserOnMine() {
        registerOnServer("reader01", "secret1")
        val main = openMine()
        // This is the name label's text while no one is logged in; tapping it opens the login
        // screen.
        assertEquals("登录/注册", main.v<TextView>(R.id.userName).text.toString())
        main.v<View>(R.id.userName).performClick()
        val wrong = login(main, "reader01", "wrong-pass")
        waitForTip("密码错误")
        val sent = server.lastRequest("api/dologin")["pwd"]
        assertEquals(PasswordHasher.hash("wrong-pass"), sent)
        assertNotEquals("wrong-pass", sent)
        assertFalse(wrong.isFinishing)
        assertFalse(UserManager.getInstance().isLogin())

        // A second tap opens a new login screen because the first attempt did not log in.
        main.v<View>(R.id.userName).performClick()
        val ok = login(main, "reader01", "secret1")
        waitUntil("login") { ok.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals("reader01", main.v<TextView>(R.id.userName).text.toString())
    }

    @Test
    fun mineTabListsItsItemsAndOpensAboutAndThePolicies() {
        // Turned on first so that tapping row 5 has something to turn off.
        SettingsPrefs.setNoticeOpen(true)
        val main = openMine()
        assertEquals(6, mineRows(main).adapter!!.itemCount)
        clickRow(main, 5)
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast())
        assertFalse(SettingsPrefs.isNoticeOpen())

        clickRow(main, 1)
        val about = open(main, AboutUsActivity::class.java)
        // The About screen must show "V" followed by the installed package's version name.
        val versionName = about.packageManager.getPackageInfo(about.packageName, 0).versionName
        assertEquals("V" + versionName, about.v<TextView>(R.id.tv_app_version).text.toString())
        val service = about.v<TextView>(R.id.tv_customer_service)
        assertEquals(View.VISIBLE, service.visibility)
        assertEquals("客服QQ: " + AppConfig.customerServiceQq, service.text.toString())

        clickRow(main, 3)
        val policy = open(main, PrivacyActivity::class.java)
        assertEquals("隐私政策", policy.v<QMUITopBarLayout>(R.id.topBar).titleView!!.text.toString())
        val web = shadowOf(policy.v<android.webkit.WebView>(R.id.webView))
        // The privacy page is loaded only after an asynchronous step, so its URL is polled. The
        // URL comes from the server's base URL.
        waitUntil("policy page") { web.lastLoadedUrl != null }
        assertEquals(AppConfig.baseUrl + "m/privacy_policy.html", web.lastLoadedUrl)

        clickRow(main, 4)
        val agreement = open(main, PrivacyActivity::class.java)
        assertEquals("用户协议", agreement.v<QMUITopBarLayout>(R.id.topBar).titleView!!.text.toString())
        // The user agreement is read directly from the bundled assets, with no wait.
        assertEquals("file:///android_asset/user_agreement.html",
            shadowOf(agreement.v<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun policyFallsBackToTheBundledPageWhenTheServerIsDown() {
        server.stop()
        // The extra type=0 opens the privacy policy; it is the same screen as the one the Mine row
        // opens.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), PrivacyActivity::class.java).putExtra("type", 0)
        val policy = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        val web = shadowOf(policy.v<android.webkit.WebView>(R.id.webView))
        waitUntil("fallback page") { web.lastLoadedUrl != null }
        assertEquals("file:///android_asset/privacy_policy.html", web.lastLoadedUrl)
        val page = policy.assets.open("privacy_policy.html").bufferedReader().readText()
        for (f in listOf("setCompany", "textModify", "setVipContent", "setNotice", "setQQ")) assertTrue(f, "function $f(" in page)
    }

    @Test
    fun vipScreenListsPlansAndBuyingLeavesTheUserNonVip() {
        registerOnServer("buyer001", "secret1")
        val main = openMine()
        main.v<View>(R.id.vipImage).performClick()
        val login = login(main, "buyer001", "secret1")
        waitUntil("login") { login.isFinishing }
        // After this login, the next screen is started by the login screen itself, not by Mine.
        val vip = open(login, VipCenterActivity::class.java)
        val list = vip.v<RecyclerView>(R.id.recyclerView)
        waitUntil("plans") { list.adapter!!.itemCount == 3 }
        assertTrue("月度会员" in texts(list))
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The tapped plan's title view is marked selected; this is how the choice shows on screen.
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.vip_item_title)!!.isSelected)
        vip.v<View>(R.id.qtv_buy).performClick()
        waitForTip("支付未完成，会员未开通")
        assertFalse(server.isVip("buyer001"))
        assertFalse(UserManager.getInstance().isVip())
        assertEquals("当前：普通用户", vip.v<TextView>(R.id.tv_vip_state).text.toString())

        vip.v<View>(R.id.tv_buy_agreement).performClick()
        val terms = open(vip, PrivacyActivity::class.java)
        // The purchase agreement link opens the same policy screen, loading a bundled page.
        assertEquals("file:///android_asset/vip.html", shadowOf(terms.v<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun userCenterShowsTheAccountAndItsVipState() {
        registerOnServer("member01", "secret1")
        val main = openMine()
        main.v<View>(R.id.userName).performClick()
        val login = login(main, "member01", "secret1")
        waitUntil("login") { login.isFinishing }
        // Once logged in, tapping the name opens the user centre instead of the login screen.
        main.v<View>(R.id.userName).performClick()
        val user = open(main, UserActivity::class.java)
        assertEquals("member01", user.v<TextView>(R.id.tv_user_name).text.toString())
        assertEquals("普通用户（未开通VIP）", user.v<TextView>(R.id.tv_vip_state).text.toString())
        server.makeVip("member01")
        com.velvelix.zhuo.das.manager.VipManager.getInstance().refresh()
        // The refresh is asynchronous, so the test polls the local VIP flag before opening the
        // user centre again.
        waitUntil("refresh") { UserManager.getInstance().isVip() }
        main.v<View>(R.id.userName).performClick()
        val again = open(main, UserActivity::class.java)
        assertEquals("VIP会员", again.v<TextView>(R.id.tv_vip_state).text.toString())
    }

    @Test
    fun startShowsThePromotionToNonVipUsersAndTheNewerVersion() {
        val main = openMine()
        waitUntil("promotion") { ShadowDialog.getShownDialogs().any { it is VipAdDialog } }
        waitForTip(AppServerStub.RENEW_CONTENT)
        assertTrue(dialogTexts().any { it.contains(AppServerStub.NEWEST_VERSION) })
        val promotion = ShadowDialog.getShownDialogs().first { it is VipAdDialog }
        promotion.v<View>(R.id.qtv_open_vip).performClick()
        assertFalse(promotion.isShowing)
        assertEquals(VipCenterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun promotionIsNotShownToVipUsers() {
        registerOnServer("vipuser1", "secret1")
        server.makeVip("vipuser1")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The login screen is built directly, with isBuy set to false, instead of being reached
        // from Mine.
        val intent = Intent(app, LoginActivity::class.java).putExtra("isBuy", false)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        type(login, R.id.accountInput, "vipuser1")
        type(login, R.id.passwordInput, "secret1")
        login.v<View>(R.id.checkbox).performClick()
        login.v<View>(R.id.loginButton).performClick()
        waitUntil("login") { login.isFinishing }
        assertTrue(UserManager.getInstance().isVip())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waiting for the update tip lets the start-up requests finish, so the absence checks that
        // follow are not made too early.
        waitForTip(AppServerStub.RENEW_CONTENT)
        assertEquals(null, server.lastRequest("api/vip/queryVipCardConfig"))
        assertFalse(ShadowDialog.getShownDialogs().any { it is VipAdDialog })
    }
}

/*
 * Shows one of three agreement pages in a WebView, chosen by the "type" extra that launch passes.
 * Type 0 asks the server for the policy page and loads it under the base URL. On a non-200 code or
 * a request error it falls back to a bundled HTML asset. Other types load bundled assets directly.
 * When a page finishes, JavaScript calls fill in the company, app name and VIP text. For type 0
 * this happens only on the fallback, and useFallback links the request callbacks to that listener.
 */
package com.velvelix.zhuo.das.activity

import android.content.Context
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdNoticeState
import com.velvelix.zhuo.das.base.BaseActivity
import com.velvelix.zhuo.das.loginAndVip.model.ChannelIdConfig
import com.velvelix.zhuo.das.loginAndVip.model.PolicyInfoModel
import com.rxjava.rxlife.RxLife
import com.velvelix.zhuo.das.config.AppConfig
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class PrivacyActivity : BaseActivity() {

    //0：隐私政策，1：用户协议 2.购买协议
    private var type = 0

    companion object {
        @JvmStatic
        fun launch(context: Context?, type: Int) {
            // A null context is ignored and nothing starts.
            if (context == null) return
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    private fun requestPolicyInfo() {
        showLoading("加载中...")
        // Sends the app id and channel id. RxLife.asOnMain delivers the result on the main thread
        // and ties the subscription to this activity's lifecycle.
        RxHttp.postForm("api/getPolicyInfo")
            .add("AppId", "com.velvelix.zhuo.das")
            .add("channelId", ChannelIdConfig.getValue())
            .asParser(PolicyInfoParser())
            .`as`(RxLife.asOnMain(this))
            .subscribe(Consumer<PolicyInfoModel> {
                hideLoading()
                println("onNext: ${it}")
                if (it.code == 200) {
                    // For example, a pageUrl of "p.html" loads baseUrl + "m/p.html", and this
                    // server page is left unfilled.
                    webView.loadUrl(AppConfig.baseUrl + "m/" + it.obj.pageUrl)
                } else {
                    // The flag is set before loadUrl so the page-finished listener sees it when
                    // the asset loads.
                    useFallback = true
                    webView.loadUrl("file:///android_asset/privacy_policy.html")
                }
            }, Consumer {
                hideLoading()
                useFallback = true
                it.printStackTrace()
                println("onError: ${Unit}")
                webView.loadUrl("file:///android_asset/privacy_policy.html")
            })
    }

    private var useFallback = false

    private fun fillPolicyContent() {
        // Each call runs a function in the loaded page. The string values are placed inside single
        // quotes, and the results are ignored.
        webView.evaluateJavascript("setCompany('${getString(R.string.company_name)}')") {}
        webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") {}
        webView.evaluateJavascript("setVipContent('无损压缩、批量使用、格式转换、无广告打扰')") {}
        // The personalized-ads notice is added only when AdNoticeState.opNoticeState() is true.
        if (AdNoticeState.opNoticeState()) {
            webView.evaluateJavascript("setNotice('6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')") {}
        }
        // The contact line is added only when the channel string resource equals this one channel
        // name.
        if ("xiaomi" == getString(R.string.channel)) {
            webView.evaluateJavascript("setQQ('或者添加QQ：123456789与我们取得联系。')") {}
        }
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // A missing extra falls back to 0, the privacy policy.
        type = intent.getIntExtra("type", 0)
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Registered before any loadUrl, so the first page finish is caught.
        webView.setOnPageFinishedListener {
            if (type == 0) {
                if (useFallback) fillPolicyContent()
            } else {
                fillPolicyContent()
            }
        }
        // Any type other than 0 or 2, including 1, shows the user agreement.
        when (type) {
            0 -> {
                topBar.setTitle("隐私政策")
                requestPolicyInfo()
            }
            2 -> {
                topBar.setTitle("购买协议")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

}

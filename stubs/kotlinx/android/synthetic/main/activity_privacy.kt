// Stand-in for the kotlin-android-extensions synthetic views of layout activity_privacy.
package kotlinx.android.synthetic.main.activity_privacy

import android.app.Activity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.view.PageWebView

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)

val Activity.webView: PageWebView get() = findViewById(R.id.webView)

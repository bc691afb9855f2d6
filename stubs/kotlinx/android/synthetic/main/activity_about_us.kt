// Stand-in for the kotlin-android-extensions synthetic views of layout activity_about_us.
package kotlinx.android.synthetic.main.activity_about_us

import android.app.Activity
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R

/**
 * Each read calls findViewById anew; real synthetic properties cache views.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)

val Activity.tv_app_version: TextView get() = findViewById(R.id.tv_app_version)

val Activity.tv_customer_service: TextView get() = findViewById(R.id.tv_customer_service)

val Activity.tv_service_des: TextView get() = findViewById(R.id.tv_service_des)

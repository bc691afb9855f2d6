// Stand-in for the kotlin-android-extensions synthetic views of layout activity_screenshot_cleanup.
// topBar, emptyView and loadingContainer are the layout's top_bar, empty_view and fl_container, the ids
// SmallPicClearActivity reads through ViewIds.
package kotlinx.android.synthetic.main.activity_screenshot_cleanup

import android.app.Activity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.top_bar)
val Activity.emptyView: QMUIEmptyView get() = findViewById(R.id.empty_view)
val Activity.loadingContainer: FrameLayout get() = findViewById(R.id.fl_container)
val Activity.qtv_all_check: QMUIAlphaTextView get() = findViewById(R.id.qtv_all_check)
val Activity.qtv_delete: QMUIAlphaTextView get() = findViewById(R.id.qtv_delete)
val Activity.recycler_screenshot: RecyclerView get() = findViewById(R.id.recycler_screenshot)

// Stand-in for the kotlin-android-extensions synthetic views of layout activity_picker_media.
package kotlinx.android.synthetic.main.activity_picker_media

import android.app.Activity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R

/**
 * Each read searches the view tree again; synthetics cache views.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.recycler_picker_media: RecyclerView get() = findViewById(R.id.recycler_picker_media)
val Activity.loadingContainer: FrameLayout get() = findViewById(R.id.loadingContainer)
val Activity.emptyPickerView: QMUIEmptyView get() = findViewById(R.id.emptyPickerView)

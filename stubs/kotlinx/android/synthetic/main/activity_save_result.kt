// Stand-in for the kotlin-android-extensions synthetic views of layout activity_save_result.
package kotlinx.android.synthetic.main.activity_save_result

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R

/**
 * No view cache: every read repeats findViewById, which the plugin's synthetics do once per view.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)

val Activity.tvTipsResult: TextView get() = findViewById(R.id.tvTipsResult)

val Activity.tvOriginalTitle: TextView get() = findViewById(R.id.tvOriginalTitle)

val Activity.tvCompressTitle: TextView get() = findViewById(R.id.tvCompressTitle)

val Activity.rvOriginalImage: RecyclerView get() = findViewById(R.id.rvOriginalImage)

val Activity.rvCompressImage: RecyclerView get() = findViewById(R.id.rvCompressImage)

val Activity.tvSave: TextView get() = findViewById(R.id.tvSave)

val Activity.tvCancelSave: TextView get() = findViewById(R.id.tvCancelSave)

// Stand-in for the kotlin-android-extensions synthetic views of layout activity_clear_apks.
package kotlinx.android.synthetic.main.activity_clear_apks

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R

/**
 * Every read calls findViewById again; the compiler's synthetic properties keep a per-activity
 * view cache.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.ll_sort: LinearLayout get() = findViewById(R.id.ll_sort)
val Activity.img_sort_arr: ImageView get() = findViewById(R.id.img_sort_arr)
val Activity.ib_next: QMUIAlphaImageButton get() = findViewById(R.id.ib_next)
val Activity.recycler_list_file: RecyclerView get() = findViewById(R.id.recycler_list_file)
val Activity.iv_text_select_num: TextView get() = findViewById(R.id.iv_text_select_num)
val Activity.ll_no_data: LinearLayout get() = findViewById(R.id.ll_no_data)

// Stand-in for the kotlin-android-extensions synthetic views of layout activity_compress_pic.
package kotlinx.android.synthetic.main.activity_compress_pic

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R

/**
 * Each property calls findViewById on every read, where the plugin's synthetic properties look the
 * view up once and cache it per activity.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)

val Activity.rv_pics: RecyclerView get() = findViewById(R.id.rv_pics)

val Activity.rv_qlt: RecyclerView get() = findViewById(R.id.rv_qlt)

val Activity.mSeekbar: SeekBar get() = findViewById(R.id.mSeekbar)

val Activity.tv_bf_size: TextView get() = findViewById(R.id.tv_bf_size)

val Activity.tv_after_size: TextView get() = findViewById(R.id.tv_after_size)

val Activity.tv_seek_size: TextView get() = findViewById(R.id.tv_seek_size)

val Activity.view: View get() = findViewById(R.id.view)

val Activity.img_preview: ImageView get() = findViewById(R.id.img_preview)

val Activity.ib_compress: QMUIAlphaImageButton get() = findViewById(R.id.ib_compress)

val Activity.ib_on_off: QMUIAlphaImageButton get() = findViewById(R.id.ib_on_off)

val Activity.ib_preview: QMUIAlphaImageButton get() = findViewById(R.id.ib_preview)

val Activity.ll2: LinearLayout get() = findViewById(R.id.ll2)

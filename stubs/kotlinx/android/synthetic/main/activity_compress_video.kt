// Stand-in for the kotlin-android-extensions synthetic views of layout activity_compress_video.
package kotlinx.android.synthetic.main.activity_compress_video

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R

/**
 * These getters look the view up on every read; the plugin-generated ones cache each found view
 * per activity.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)

val Activity.ib_compress: Button get() = findViewById(R.id.ib_compress)

val Activity.img_show: ImageView get() = findViewById(R.id.img_show)

val Activity.img_play: ImageView get() = findViewById(R.id.img_play)

val Activity.ib_crop: QMUIAlphaImageButton get() = findViewById(R.id.ib_crop)

val Activity.ib_voice: QMUIAlphaImageButton get() = findViewById(R.id.ib_voice)

val Activity.mSeekbar: SeekBar get() = findViewById(R.id.mSeekbar)

val Activity.rv_qlt: RecyclerView get() = findViewById(R.id.rv_qlt)

val Activity.tv_bf_size: TextView get() = findViewById(R.id.tv_bf_size)

val Activity.tv_seek_size: TextView get() = findViewById(R.id.tv_seek_size)

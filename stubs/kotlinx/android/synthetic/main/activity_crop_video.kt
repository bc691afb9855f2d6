// Stand-in for the kotlin-android-extensions synthetic views of layout activity_crop_video.
package kotlinx.android.synthetic.main.activity_crop_video

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.view.VideoCropSeekBar
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer

/**
 * Unlike kotlin-android-extensions, which caches each view after its first lookup, every read of
 * these properties searches the activity's view tree again.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)

val Activity.ib_back: Button get() = findViewById(R.id.ib_back)

val Activity.ib_sure: Button get() = findViewById(R.id.ib_sure)

val Activity.video_filter_player: NiceVideoFilterPlayer get() = findViewById(R.id.video_filter_player)

val Activity.qib_play: QMUIAlphaImageButton get() = findViewById(R.id.qib_play)

val Activity.seek_play_video: SeekBar get() = findViewById(R.id.seek_play_video)

val Activity.tv_time: TextView get() = findViewById(R.id.tv_time)

val Activity.tv_start_time: TextView get() = findViewById(R.id.tv_start_time)

val Activity.tv_end_time: TextView get() = findViewById(R.id.tv_end_time)

val Activity.ll_time: LinearLayout get() = findViewById(R.id.ll_time)

val Activity.video_crop_seek_bar: VideoCropSeekBar get() = findViewById(R.id.video_crop_seek_bar)

val Activity.bannerView: FrameLayout get() = findViewById(R.id.bannerView)

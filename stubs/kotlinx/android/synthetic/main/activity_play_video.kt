// Stand-in for the kotlin-android-extensions synthetic views of layout activity_play_video.
package kotlinx.android.synthetic.main.activity_play_video

import android.app.Activity
import android.widget.SeekBar
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer

/**
 * Each read calls findViewById anew, while plugin synthetics reuse a cached view.
 */
val Activity.topbar: QMUITopBarLayout get() = findViewById(R.id.topbar)

val Activity.video_filter_player: NiceVideoFilterPlayer get() = findViewById(R.id.video_filter_player)

val Activity.qib_play: QMUIAlphaImageButton get() = findViewById(R.id.qib_play)

val Activity.seek_play_video: SeekBar get() = findViewById(R.id.seek_play_video)

val Activity.tv_time: TextView get() = findViewById(R.id.tv_time)

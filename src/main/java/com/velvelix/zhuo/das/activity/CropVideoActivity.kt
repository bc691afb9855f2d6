/*
 * Lets the user choose a time range of the video whose path arrives in the "img" extra, previews
 * it in a filter player, then clips that range into a temp file and returns the file's path. init
 * wires the player, its state-driven controller and the play seek bar, and initView sets up the
 * crop seek bar and its time labels. The confirm button goes through adCloseCallBack to cropVideo,
 * which starts EpEditor with a CropCallback. That callback moves to the UI thread to hide the
 * loading dialog and either return the path or show a failure toast. ProgressHandler's message 0
 * is started and removed by the controller's state changes and removed again in onDestroy.
 */
package com.velvelix.zhuo.das.activity

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.marvhong.videoeffect.composer.Mp4Composer as VideoComposer
import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.util.FileUtils
import com.velvelix.zhuo.das.util.MediaUtils
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer.*
import com.xiao.nicevideoplayer.NoneVideoPlayerController
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_crop_video.*

@SuppressLint("SetTextI18n")
class CropVideoActivity : AdActivity() {

    // Bound to the main looper, so its ticks can write to views directly; message 0 is the only
    // message it uses.
    private val progressHandler = ProgressHandler()

    private var videoComposer: VideoComposer? = null
    private lateinit var currentVideoPath: String
    // Read from the player in initVolume, where a zero reading is replaced by half the maximum.
    private var volume = 0
    private var rxSubscriber: RxFFmpegSubscriber? = null
    // Whole seconds of the player's millisecond duration, written when the controller reports
    // STATE_DURATION.
    private var durationSeconds: Int = 0

    @SuppressLint("HandlerLeak")
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {

        /**
         * Sends message 0 after a 100 ms delay, giving about ten seek-bar updates per second.
         */
        fun scheduleNextTick() {
            sendEmptyMessageDelayed(0, 100)
        }

        override fun handleMessage(msg: Message) {
            // When the player is neither playing nor buffering while playing, returning without
            // rescheduling ends the loop.
            if (!video_filter_player.isPlaying && !video_filter_player.isBufferingPlaying()) {
                return
            }
            // Rescheduling before the update keeps message 0 firing every 100 ms while playback
            // runs; the loop stops once the check above fails or message 0 is removed.
            scheduleNextTick()
            // The seek bar's max was set to the duration in milliseconds, so the position maps
            // onto it one to one.
            seek_play_video.progress = video_filter_player.currentPosition.toInt()
        }
    }

    // Called from the crop bar's cover-draw callback. It posts to ll_time so the row's width is
    // already measured. The row gets size minus one equal cells, so it expects at least two
    // labels; for example, 6 labels on 1000 px give 5 cells of 200 px showing labels 0 to 4.
    private fun addTimeLabels(timeLabels: ArrayList<String>) {
        ll_time.post {
            val itemCount = timeLabels.size - 1
            val itemWidth: Int = ll_time.width / itemCount

            for (infoPosition in 0 until itemCount) {
                // Inflated without a parent, so the width has to come from the layout params set
                // next.
                val rootView = LayoutInflater.from(mContext).inflate(R.layout.item_crop_ver, null)
                val layoutParams = ViewGroup.LayoutParams(
                    itemWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                rootView.layoutParams = layoutParams
                val tvTime = rootView.findViewById<TextView>(R.id.tv_time)
                tvTime.text = timeLabels[infoPosition]

                // The last cell hides its item_view, so no marker follows the final label.
                if (infoPosition == itemCount - 1) {
                    rootView.findViewById<View>(R.id.item_view).visibility =
                        View.GONE
                }
                ll_time.addView(rootView)
            }
        }
    }

    private fun initView() {
        video_crop_seek_bar.refreshView()
        video_crop_seek_bar.setVideoUri(Uri.parse(currentVideoPath))
        // This millisecond duration bounds both the crop interval and the range check in the
        // section listener.
        val duration = MediaUtils.getVideoDuration(currentVideoPath)
        video_crop_seek_bar.setCropMaxInterval(duration)
        tv_end_time.text = MediaUtils.formatTime(duration)
        video_crop_seek_bar.setOnSectionChange { _, _ ->
            val leftMs = video_crop_seek_bar.getLeftSlideMs()
            val rightMs = video_crop_seek_bar.getRightSlideMs()
            // Slider values outside 0 to duration leave the start and end labels unchanged.
            if (leftMs >= duration || rightMs <= 0 || rightMs > duration) {
                return@setOnSectionChange
            }
            tv_start_time.text =
                MediaUtils.formatTime(leftMs)
            tv_end_time.text =
                MediaUtils.formatTime(rightMs)
        }
        video_crop_seek_bar.setOnCoverDraw { addTimeLabels(it) }
        // Gives the time-label row a 16 dp margin on each side.
        val layoutParams = ll_time.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.marginStart = QMUIDisplayHelper.dpToPx(16)
        layoutParams.marginEnd = QMUIDisplayHelper.dpToPx(16)
        ll_time.layoutParams = layoutParams
    }

    private fun createPlayerController(): NoneVideoPlayerController {
        val controller: NoneVideoPlayerController = object : NoneVideoPlayerController(this) {
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    // STATE_PREPARED starts the controller's own timer, which calls updateProgress
                    // for the time text.
                    STATE_PREPARED -> startUpdateProgressTimer()
                    STATE_PLAYING, STATE_BUFFERING_PLAYING -> {
                        // Playing: the seek bar follows the player; removing first keeps one loop.
                        progressHandler.removeMessages(0)
                        progressHandler.scheduleNextTick()
                    }
                    // Pausing stops the seek-bar loop and restores the start icon, but it keeps
                    // the text timer running.
                    STATE_PAUSED, STATE_BUFFERING_PAUSED -> {
                        qib_play.setImageResource(R.mipmap.start)
                        progressHandler.removeMessages(0)
                    }
                    // Error and completion also cancel the text timer.
                    STATE_ERROR, STATE_COMPLETED -> {
                        qib_play.setImageResource(R.mipmap.start)
                        progressHandler.removeMessages(0)
                        cancelUpdateProgressTimer()
                    }
                    STATE_DURATION -> {
                        seek_play_video.max = video_filter_player.duration.toInt()
                        durationSeconds =
                            (video_filter_player.duration / 1000).toInt()
                    }
                    else -> {
                    }
                }
            }

            // Shows the current position and the duration as "position/duration".
            override fun updateProgress() {
                tv_time.text =
                    "${
                        com.xiao.nicevideoplayer.NiceUtil.formatTime(mNiceVideoPlayer.currentPosition)
                    }/${com.xiao.nicevideoplayer.NiceUtil.formatTime(mNiceVideoPlayer.duration)}"
            }
        }

        return controller
    }

    private fun initVolume() {
        volume = video_filter_player.volume
        if (volume == 0) {
            volume = video_filter_player.maxVolume / 2
        }
    }

    // Returns the output path under the same "img" key that the input path arrived with, then
    // closes the screen.
    private fun returnResult(name: String) {
        val intent = Intent()
        intent.putExtra("img", name)
        setResult(RESULT_OK, intent)
        finish()

    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting onto topBar runs the crop after the current UI work rather than inside the
        // click.
        topBar.post {
            cropVideo()
        }
    }

    fun cropVideo() {
        val startMs = video_crop_seek_bar.getLeftSlideMs()
        val endMs = video_crop_seek_bar.getRightSlideMs()
        val duration = endMs - startMs
        // A selection spanning the player's whole duration, such as 0 to 10000 ms on a 10000 ms
        // video, closes the screen without setting a result.
        if (duration == video_filter_player.duration) {
            finish()
            return
        }

        // Converts the slider values to seconds; 2000 and 8000 ms become 2.0 and 8.0.
        val start = video_crop_seek_bar.getLeftSlideMs() / 1000f
        val end = video_crop_seek_bar.getRightSlideMs() / 1000f

        // Hidden again by whichever runnable CropCallback posts.
        showLoading("")

        val app = App.getContext()
        val saveName = app.getTempPath() + "/vid_" + FileUtils.getRandomFileName()
        // The output keeps the source file's extension, so a path ending in ".mp4" produces
        // "<temp>/vid_<generated>.mp4".
        val name = saveName + currentVideoPath.substring(currentVideoPath.lastIndexOf("."))
        val epVideo = EpVideo(currentVideoPath)
        // Takes a start and a length in seconds, here 2.0 and 6.0 for the example above.
        epVideo.clip(start, end - start)
        // CropCallback touches views only through runOnUiThread.
        EpEditor.exec(epVideo,EpEditor.OutputOption(name), CropCallback(this, name))
    }

    override fun init() {
        // The input path arrives under the "img" extra.
        val stringExtra = intent.getStringExtra("img")
        val contentView =
            findViewById<View>(android.R.id.content) as? ViewGroup
        (contentView?.getChildAt(0) as? SwipeBackLayout)?.setEnableSwipeBack(false)
        currentVideoPath = stringExtra.toString()
        topBar.setTitle("Video cropping").setTextColor(Color.WHITE)
        ib_back.setOnClickListener { finish() }
        ib_sure.setOnClickListener { adCloseCallBack() }
        video_filter_player.setController(createPlayerController())
        video_filter_player.setUpStart(stringExtra)
        // Toggles between pause and restart according to the player's current state.
        qib_play.setOnClickListener {
            if (video_filter_player.isPlaying || video_filter_player.isBufferingPlaying()) {
                video_filter_player.pause()
            } else {
                video_filter_player.restart()
            }
        }
        seek_play_video.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seek: SeekBar) {}
            // Seeks only when the thumb is released; the progress value is in milliseconds.
            override fun onStopTrackingTouch(seek: SeekBar) {
                video_filter_player.seekTo(seek_play_video.progress)
            }
        })
        initVolume()
        showBanner(bannerView)
        video_filter_player.setController(createPlayerController())
        video_filter_player.setUpStart(stringExtra)
        initView()
    }

    override fun onDestroy() {
        video_filter_player?.release()
        // Stops any pending seek-bar tick after the player is released.
        progressHandler.removeMessages(0)
        rxSubscriber?.dispose()
        videoComposer?.let {
            it.cancel()
            throw NullPointerException()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback whenever the screen leaves the foreground.
        video_filter_player.pause()
    }

    override fun onRelease() {
        val app = App.getContext()
        // Crop output goes to the temp folder instead, so the calling screen still finds it.
        FileUtils.clearDir(app.getCachePath())
        super.onRelease()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_crop_video
    }

    override fun isStatusTextDark(): Boolean {
        return false
    }

    // Holds the activity and the output path that the UI-thread runnables need.
    class CropCallback(
        private val activity: CropVideoActivity,
        private val resultPath: String
    ) :
        OnEditorListener {
        override fun onSuccess() {
            activity.runOnUiThread(CropSuccessRunnable(this))
        }

        override fun onProgress(progress: Float) {
        }

        override fun onFailure() {
            activity.runOnUiThread(CropFailureRunnable(this))
        }


        /**
         * Hides the loading dialog, then hands the output path back through returnResult, which
         * finishes the activity.
         */
        private class CropSuccessRunnable(private val callback: CropCallback) : Runnable {
            override fun run() {
                // Hide the progress dialog.
                callback.activity.hideLoading()
                callback.activity.returnResult(callback.resultPath)
            }
        }

        /**
         * Shows a short failure toast and hides the dialog, leaving the screen open so the range
         * can be chosen again.
         */
        private class CropFailureRunnable(private val callback: CropCallback) : Runnable {
            override fun run() {
                // Hide the progress dialog
                Toast.makeText(callback.activity, "裁剪失败~", Toast.LENGTH_SHORT).show()
                callback.activity.hideLoading()
            }
        }
    }

}

/*
 * Plays the video named by the "img" extra and keeps a seek bar, a play/pause button and a time
 * label in step with the player. The controller from createPlayerController receives every state
 * change. Playing states start a main-thread handler loop that copies the current position into
 * the seek bar every 100 ms, and paused, completed and error states stop that loop. STATE_DURATION
 * sets the bar's max from the duration, so bar progress and player position use one scale.
 */
package com.velvelix.zhuo.das.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer.*
import com.xiao.nicevideoplayer.NoneVideoPlayerController
import com.xiao.nicevideoplayer.NiceUtil
import kotlinx.android.synthetic.main.activity_play_video.*

class PlayVideoActivity : AdActivity() {
    // Assigned in init. onDestroy reads it, so a destroy before init would throw the lateinit
    // access error.
    private lateinit var handler: Handler
    override fun init() {
        // The player is paused before finish so playback stops at once, not only when onDestroy
        // releases it.
        topbar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image).setOnClickListener {
            video_filter_player.pause()
            finish()
        }
        // Re-posts itself to keep the seek bar in step with playback
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // The loop re-arms only while playing or buffering-playing. Once neither holds,
                // nothing is re-sent and the loop ends until a playing state posts message 0
                // again.
                if (video_filter_player.isPlaying || video_filter_player.isBufferingPlaying()) {
                    sendEmptyMessageDelayed(0, 100)
                    seek_play_video.progress = video_filter_player.currentPosition.toInt()
                }
            }
        }
        val img = intent.getStringExtra("img")
        video_filter_player.setController(createPlayerController())
        video_filter_player.setUpStart(img)
        seek_play_video.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Seeking happens only on release, so a drag issues one seek instead of one per
            // progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                video_filter_player.seekTo(seek_play_video.progress)
            }

        })
        qib_play.setOnClickListener {
            if (video_filter_player.isPlaying) {
                video_filter_player.pause()
                qib_play.setImageResource(R.drawable.ic_video_play)
            } else {
                video_filter_player.restart()
                qib_play.setImageResource(R.drawable.ic_video_pause)
            }
        }
    }

    override fun onDestroy() {
        video_filter_player.release()
        // Clearing the queue stops a pending update from touching the seek bar after the player is
        // released.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_play_video
    }

    override fun shouldShowAd(): Boolean {
        return false
    }

    private fun createPlayerController() = object : NoneVideoPlayerController(this) {
        override fun onPlayStateChanged(playState: Int) {
            when (playState) {
                // Error or completion shows the play icon and stops both the seek-bar loop and the
                // controller's progress timer.
                STATE_ERROR, STATE_COMPLETED -> {
                    qib_play.setImageResource(R.drawable.ic_video_play)
                    this@PlayVideoActivity.handler.removeMessages(0)
                    cancelUpdateProgressTimer()
                }
                STATE_PREPARED -> {
                    startUpdateProgressTimer()
                }
                STATE_PLAYING, STATE_BUFFERING_PLAYING -> {
                    qib_play.setImageResource(R.drawable.ic_video_pause)
                    // Removing before sending keeps repeated playing notifications from stacking
                    // two loops that each post every 100 ms.
                    this@PlayVideoActivity.handler.removeMessages(0)
                    this@PlayVideoActivity.handler.sendEmptyMessage(0)
                }
                STATE_PAUSED, STATE_BUFFERING_PAUSED -> {
                    qib_play.setImageResource(R.drawable.ic_video_play)
                    this@PlayVideoActivity.handler.removeMessages(0)
                }
                STATE_DURATION -> {
                    // For example, a duration of 90000 gives max 90000, and a position of 45000
                    // then puts the thumb halfway.
                    seek_play_video.max = video_filter_player.duration.toInt()
                }
            }
        }

        override fun updateProgress() {
            // Shows "current/total", with both values formatted by NiceUtil.formatTime.
            tv_time.text = NiceUtil.formatTime(mNiceVideoPlayer.currentPosition) + "/" + NiceUtil.formatTime(mNiceVideoPlayer.duration)
        }
    }
}

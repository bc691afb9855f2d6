// Stand-in for NiceVideoPlayer's filter player view (com.xiao.nicevideoplayer.NiceVideoFilterPlayer): a device with no picture; it reads the file's real duration with ffprobe, keeps a position on the clock and tells its controller the play states.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import videotools.FFmpegProcess;

public class NiceVideoFilterPlayer extends FrameLayout implements INiceVideoPlayer {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;
    /** the video's length is known (sent after STATE_PREPARED) */
    public static final int STATE_DURATION = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = () -> {
        position = getDuration();
        setState(STATE_COMPLETED);
    };
    private NiceVideoPlayerController controller;
    private String url;
    private int state = STATE_IDLE;
    private long duration;
    private long position;
    private long startedAt;

    public NiceVideoFilterPlayer(Context context) {
        super(context);
    }

    public NiceVideoFilterPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(NiceVideoPlayerController controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        controller.setNiceVideoPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the video up and starts playing it from the beginning. */
    public void setUpStart(String url) {
        this.url = url;
        handler.removeCallbacks(completion);
        position = 0;
        // Unlike a real player, which prepares its media in the background, this stub sends
        // PREPARING, PREPARED, DURATION and PLAYING (or ERROR when the duration read is 0 or less)
        // to the controller before setUpStart returns.
        setState(STATE_PREPARING);
        duration = FFmpegProcess.durationMs(url);
        if (duration <= 0) {
            setState(STATE_ERROR);
            return;
        }
        setState(STATE_PREPARED);
        setState(STATE_DURATION);
        play();
    }

    private void play() {
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, Math.max(0, duration - position));
        setState(STATE_PLAYING);
    }

    private void setState(int state) {
        this.state = state;
        if (controller != null) controller.onPlayStateChanged(state);
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /**
     * No code in this stub ever sets a buffering state, so this is always false here, where a real
     * player reports buffering while its media loads.
     */
    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING_PLAYING;
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            position = getCurrentPosition();
            handler.removeCallbacks(completion);
            setState(STATE_PAUSED);
        }
    }

    /** Goes on after a pause; after the end or an error, plays again from the beginning. */
    public void restart() {
        if (state == STATE_PAUSED || state == STATE_BUFFERING_PAUSED) {
            play();
        } else if (state == STATE_COMPLETED || state == STATE_ERROR) {
            setUpStart(url);
        }
    }

    public void seekTo(int pos) {
        position = Math.max(0, Math.min(duration, pos));
        if (state == STATE_PLAYING) play();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (state != STATE_PLAYING) return position;
        return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public int getVolume() {
        return audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private AudioManager audio() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** Stops the video and lets go of it. */
    public void release() {
        handler.removeCallbacks(completion);
        if (controller != null) controller.cancelUpdateProgressTimer();
        position = 0;
        state = STATE_IDLE;
    }
}

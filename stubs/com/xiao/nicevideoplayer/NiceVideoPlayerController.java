// Stand-in for NiceVideoPlayer's controller base (com.xiao.nicevideoplayer.NiceVideoPlayerController): receives the player's states and ticks its progress once a second.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Unlike the library's controller base, this one handles no touch gestures and declares only these
 * two abstract methods.
 */
public abstract class NiceVideoPlayerController extends FrameLayout {
    protected INiceVideoPlayer mNiceVideoPlayer;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            timer.postDelayed(this, 1000);
        }
    };

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(INiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    /** See NiceVideoFilterPlayer's STATE_ values. */
    protected abstract void onPlayStateChanged(int playState);

    protected abstract void updateProgress();

    protected void startUpdateProgressTimer() {
        cancelUpdateProgressTimer();
        timer.post(tick);
    }

    protected void cancelUpdateProgressTimer() {
        timer.removeCallbacks(tick);
    }
}

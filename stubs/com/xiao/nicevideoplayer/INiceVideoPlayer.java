// Stand-in for NiceVideoPlayer's player interface (com.xiao.nicevideoplayer.INiceVideoPlayer): what a controller reads of its player.
package com.xiao.nicevideoplayer;

public interface INiceVideoPlayer {
    /** ms */
    long getDuration();

    /** ms */
    long getCurrentPosition();
}

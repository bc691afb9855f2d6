// Stand-in for FFmpegCommand's callback (com.coder.ffmpeg.call.CommonCallBack): the members its callers override.
package com.coder.ffmpeg.call;

public interface CommonCallBack {
    void onStart();

    /** progress 0..100; utime: time of the output written so far, in microseconds */
    void onProgress(int progress, long utime);

    void onError(int errorCode, String errorMsg);

    void onCancel();

    void onComplete();
}

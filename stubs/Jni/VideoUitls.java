// Stand-in for EpMedia's media helper (Jni.VideoUitls): the duration of a video, read with Debian's ffprobe.
package Jni;

import videotools.FFmpegProcess;

public class VideoUitls {

    private VideoUitls() {
    }

    /** Duration in microseconds, 0 when the file cannot be read. */
    public static long getDuration(String url) {
        return FFmpegProcess.durationMs(url) * 1000;
    }
}

// Stand-in for the FFmpegCommand library (com.coder.ffmpeg.jni.FFmpegCommand): runs commands with Debian's ffmpeg, reads media info with ffprobe.
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.CommonCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import videotools.FFmpegProcess;

public class FFmpegCommand {
    private static volatile FFmpegProcess running;

    private FFmpegCommand() {
    }

    /**
     * Runs an ffmpeg command line (its first word "ffmpeg") to the end in the calling thread; the
     * callback gets start, progress, then complete, error or cancel.
     */
    public static void runCmd(String[] cmd, CommonCallBack callBack) {
        List<String> args = new ArrayList<>(Arrays.asList(cmd));
        if (!args.isEmpty() && args.get(0).equals("ffmpeg")) args.remove(0);
        long total = 0;
        int i = args.indexOf("-i");
        if (i >= 0 && i + 1 < args.size()) total = FFmpegProcess.durationMs(args.get(i + 1));
        FFmpegProcess process = new FFmpegProcess(args, total);
        running = process;
        if (callBack != null) callBack.onStart();
        final long totalMs = total;
        int code = process.run(percent -> {
            if (callBack != null) callBack.onProgress((int) percent, (long) (percent / 100 * totalMs * 1000));
        });
        running = null;
        if (callBack == null) return;
        if (process.isCanceled()) {
            callBack.onCancel();
        } else if (code == 0) {
            callBack.onComplete();
        } else {
            callBack.onError(code, process.getLog());
        }
    }

    /** Cancels the running command; its partial output is removed. */
    public static void cancel() {
        FFmpegProcess p = running;
        if (p != null) p.cancel();
    }

    /**
     * One value of a media file: 3 the video bit rate in bit/s, 7 the duration in ms; null when the
     * file cannot be read.
     */
    public static Integer getMediaInfo(String path, int type) {
        switch (type) {
            case 3: {
                String v = FFmpegProcess.probe(path, "v:0", "stream=bit_rate");
                if (v == null) v = FFmpegProcess.probe(path, null, "format=bit_rate");
                try {
                    return v == null ? null : Integer.valueOf(v);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            case 7: {
                long d = FFmpegProcess.durationMs(path);
                return d > 0 ? (int) d : null;
            }
            default:
                return null;
        }
    }
}

// Stand-in for EpMedia's editor (VideoHandle.EpEditor): the edits run with Debian's ffmpeg, in the calling thread.
package VideoHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import videotools.FFmpegProcess;

public class EpEditor {

    private EpEditor() {
    }

    /** Where an edit is written. */
    public static class OutputOption {
        String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /** Writes the video (its clip, when set) to the output, re-encoded. */
    public static void exec(EpVideo epVideo, OutputOption outputOption, OnEditorListener listener) {
        List<String> args = new ArrayList<>();
        long total = FFmpegProcess.durationMs(epVideo.getVideoPath());
        if (epVideo.getClipStart() >= 0) {
            args.addAll(Arrays.asList("-ss", String.valueOf(epVideo.getClipStart())));
        }
        args.addAll(Arrays.asList("-i", epVideo.getVideoPath()));
        if (epVideo.getClipDuration() > 0) {
            args.addAll(Arrays.asList("-t", String.valueOf(epVideo.getClipDuration())));
            total = (long) (epVideo.getClipDuration() * 1000);
        }
        args.add(outputOption.outPath);
        run(args, total, listener);
    }

    /** Runs ffmpeg's arguments given as one line split at spaces; duration in microseconds, for progress. */
    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        List<String> args = new ArrayList<>();
        for (String s : cmd.split(" ")) {
            if (!s.isEmpty()) args.add(s);
        }
        run(args, duration / 1000, listener);
    }

    private static void run(List<String> args, long totalMs, OnEditorListener listener) {
        FFmpegProcess process = new FFmpegProcess(args, totalMs);
        int code = process.run(percent -> {
            if (listener != null) listener.onProgress(percent / 100f);
        });
        if (listener == null) return;
        if (code == 0) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}

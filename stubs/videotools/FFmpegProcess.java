// Shared runner behind the video library stand-ins (FFmpegCommand, EpEditor, VideoCompress, NiceVideoPlayer): hands the work to Debian's ffmpeg and ffprobe.
package videotools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** One ffmpeg run: progress from its -progress output, cancel kills it and removes the output. */
public class FFmpegProcess {

    public interface Progress {
        /** percent 0..100 */
        void onProgress(float percent);
    }

    private final List<String> args;
    private final long totalMs;
    private volatile Process process;
    private volatile boolean canceled;
    private final StringBuffer log = new StringBuffer();

    /** args: ffmpeg's arguments (no program name), the output path last; totalMs: length of the output for progress. */
    public FFmpegProcess(List<String> args, long totalMs) {
        this.args = args;
        this.totalMs = totalMs;
    }

    public String getOutput() {
        return args.get(args.size() - 1);
    }

    public String getLog() {
        return log.toString();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Runs to the end; returns ffmpeg's exit code (-1 when it could not start or was cancelled). */
    public int run(Progress progress) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-hide_banner", "-nostdin", "-nostats",
                "-progress", "pipe:1"));
        cmd.addAll(args);
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            synchronized (this) {
                if (canceled) return -1;
                process = pb.start();
            }
            final Process p = process;
            Thread err = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream()))) {
                    String line;
                    while ((line = r.readLine()) != null) log.append(line).append('\n');
                } catch (Exception ignored) {
                }
            });
            err.start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (line.startsWith("out_time_us=") && progress != null && totalMs > 0) {
                        try {
                            long us = Long.parseLong(line.substring(12).trim());
                            progress.onProgress(Math.max(0f, Math.min(100f, us / 1000f * 100f / totalMs)));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
            int code = p.waitFor();
            err.join(1000);
            if (canceled) return -1;
            if (code == 0 && progress != null) progress.onProgress(100f);
            return code;
        } catch (Exception e) {
            log.append(e).append('\n');
            cancel();
            return -1;
        }
    }

    /** Kills the running ffmpeg and removes its partial output. */
    public void cancel() {
        synchronized (this) {
            canceled = true;
        }
        Process p = process;
        if (p != null) {
            p.destroy();
            try {
                if (!p.waitFor(2, TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
            } catch (InterruptedException ignored) {
                p.destroyForcibly();
            }
        }
        new File(getOutput()).delete();
    }

    /** Duration of a media file in milliseconds, 0 when ffprobe cannot read it. */
    public static long durationMs(String path) {
        String s = probe(path, null, "format=duration");
        try {
            return s == null ? 0 : (long) (Double.parseDouble(s) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A value ffprobe shows, e.g. probe(path, "v:0", "stream=bit_rate"); null when absent. */
    public static String probe(String path, String streams, String entries) {
        if (path == null || !new File(path).isFile()) return null;
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (streams != null) cmd.addAll(Arrays.asList("-select_streams", streams));
        cmd.addAll(Arrays.asList("-show_entries", entries, "-of", "default=nw=1:nk=1", path));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(false).start();
            String first = null;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (first == null && !line.trim().isEmpty()) first = line.trim();
                }
            }
            p.waitFor();
            return first == null || first.equals("N/A") ? null : first;
        } catch (Exception e) {
            return null;
        }
    }
}

// Stand-in for the video compressor library (com.vincent.videocompressor.VideoCompress): re-encodes with Debian's ffmpeg in an AsyncTask.
package com.vincent.videocompressor;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import videotools.FFmpegProcess;

public class VideoCompress {

    private VideoCompress() {
    }

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        /** percent 0..100 */
        void onProgress(float percent);
    }

    /**
     * Compresses srcPath into destPath. level 0..3 keeps 100, 80, 60 or 40 % of the frame size;
     * the video bit rate becomes the source's times bitRateFactor. Audio is kept as it is.
     */
    public static VideoCompressTask compressVideo(String srcPath, String destPath, int level, float bitRateFactor,
                                                  CompressListener listener) {
        VideoCompressTask task = new VideoCompressTask(listener, level, bitRateFactor);
        task.execute(srcPath, destPath);
        return task;
    }

    public static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {
        private final CompressListener mListener;
        private final int level;
        private final float bitRateFactor;
        private volatile FFmpegProcess process;

        public VideoCompressTask(CompressListener listener, int level, float bitRateFactor) {
            this.mListener = listener;
            this.level = level;
            this.bitRateFactor = bitRateFactor;
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) mListener.onStart();
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            String src = paths[0];
            String dest = paths[1];
            String rate = FFmpegProcess.probe(src, "v:0", "stream=bit_rate");
            if (rate == null) rate = FFmpegProcess.probe(src, null, "format=bit_rate");
            long bitRate;
            try {
                bitRate = (long) (Long.parseLong(rate) * bitRateFactor);
            } catch (RuntimeException e) {
                return false;
            }
            float scale = 1f - 0.2f * Math.max(0, Math.min(3, level));
            List<String> args = new ArrayList<>(Arrays.asList("-i", src,
                    "-vf", "scale=trunc(iw*" + scale + "/2)*2:trunc(ih*" + scale + "/2)*2",
                    "-c:v", "libx264", "-b:v", String.valueOf(bitRate), "-maxrate", String.valueOf(bitRate),
                    "-bufsize", String.valueOf(bitRate), "-c:a", "copy", dest));
            FFmpegProcess p = new FFmpegProcess(args, FFmpegProcess.durationMs(src));
            process = p;
            Thread watcher = new Thread(() -> {
                // A cancelled task stops ffmpeg at once; its partial output is removed.
                while (!isCancelled() && process != null) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (isCancelled()) p.cancel();
            });
            watcher.start();
            boolean ok = p.run(percent -> publishProgress(percent)) == 0;
            process = null;
            watcher.interrupt();
            return ok && !isCancelled();
        }

        @Override
        protected void onProgressUpdate(Float... percent) {
            if (mListener != null) mListener.onProgress(percent[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mListener == null) return;
            if (result) {
                mListener.onSuccess();
            } else {
                mListener.onFail();
            }
        }

    }
}

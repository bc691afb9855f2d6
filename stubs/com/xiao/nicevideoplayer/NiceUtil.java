// Stand-in for NiceVideoPlayer's helper (com.xiao.nicevideoplayer.NiceUtil): the time text.
package com.xiao.nicevideoplayer;

import java.util.Locale;

public class NiceUtil {

    private NiceUtil() {
    }

    /** 65000 → "01:05"; an hour or more → "01:00:05". */
    public static String formatTime(long milliseconds) {
        long total = Math.max(0, milliseconds) / 1000;
        long h = total / 3600;
        long m = total % 3600 / 60;
        long s = total % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}

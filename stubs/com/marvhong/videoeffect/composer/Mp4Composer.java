// Stand-in for the videoeffect library's composer (com.marvhong.videoeffect.composer.Mp4Composer): only cancel() is called, and nothing in this app starts one.
package com.marvhong.videoeffect.composer;

public class Mp4Composer {
    private final String srcPath;
    private final String destPath;
    private volatile boolean canceled;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public void cancel() {
        canceled = true;
    }
}

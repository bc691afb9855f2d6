// Stand-in for RxFFmpeg's entry point (io.microshow.rxffmpeg.RxFFmpegInvoke): this app runs no command through it, so exit() has nothing to stop.
package io.microshow.rxffmpeg;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** Stops the running command: none is ever started through this stand-in. */
    public void exit() {
    }
}

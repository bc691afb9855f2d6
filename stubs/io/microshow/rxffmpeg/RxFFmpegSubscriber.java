// Stand-in for RxFFmpeg's progress subscriber (io.microshow.rxffmpeg.RxFFmpegSubscriber): only its disposal is used.
package io.microshow.rxffmpeg;

import io.reactivex.disposables.Disposable;

public abstract class RxFFmpegSubscriber implements Disposable {
    private volatile boolean disposed;

    @Override
    public void dispose() {
        disposed = true;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}

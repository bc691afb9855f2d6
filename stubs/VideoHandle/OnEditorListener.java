// Stand-in for EpMedia's editor callback (VideoHandle.OnEditorListener).
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** progress 0..1 */
    void onProgress(float progress);
}

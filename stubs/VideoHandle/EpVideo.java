// Stand-in for EpMedia's video to edit (VideoHandle.EpVideo): the source path and a clip range.
package VideoHandle;

public class EpVideo {
    private final String videoPath;
    private float clipStart = -1;
    private float clipDuration = -1;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /** Keeps duration seconds from start seconds. */
    public EpVideo clip(float start, float duration) {
        this.clipStart = start;
        this.clipDuration = duration;
        return this;
    }

    float getClipStart() {
        return clipStart;
    }

    float getClipDuration() {
        return clipDuration;
    }
}

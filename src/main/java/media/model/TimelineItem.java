package media.model;

import java.util.Objects;

/**
 * 时间轴项（不可变）: one template scene filled with a clip: the scene's index, the clip, where the
 * clip starts and how long it lasts (ms), and how it fits the output ("cover" fills and crops).
 */
public final class TimelineItem {
    public final int trackIndex;
    public final MediaClip clip;
    public final long startMs;
    public final long durationMs;
    public final String fitMode;

    /**
     * Values are stored unchecked; clip and fitMode may be null.
     */
    public TimelineItem(int trackIndex, MediaClip clip, long startMs, long durationMs, String fitMode) {
        this.trackIndex = trackIndex;
        this.clip = clip;
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.fitMode = fitMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimelineItem)) return false;
        TimelineItem that = (TimelineItem) o;
        // Clips compare through MediaClip.equals, so items whose clips differ only in codec
        // compare equal.
        return trackIndex == that.trackIndex &&
                startMs == that.startMs &&
                durationMs == that.durationMs &&
                Objects.equals(clip, that.clip) &&
                Objects.equals(fitMode, that.fitMode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(trackIndex, clip, startMs, durationMs, fitMode);
    }
}

package media.model;

import java.util.Objects;

/**
 * 时间轴项（不可变）
 */
public final class TimelineItem {
    public final int trackIndex;
    public final MediaClip clip;
    public final long startTime;
    public final long endTime;
    public final String tag;

    /**
     * Values are stored unchecked; clip and tag may be null, and endTime is not required to follow
     * startTime.
     */
    public TimelineItem(int trackIndex, MediaClip clip, long startTime, long endTime, String tag) {
        this.trackIndex = trackIndex;
        this.clip = clip;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimelineItem)) return false;
        TimelineItem that = (TimelineItem) o;
        // Clips compare through MediaClip.equals, so items whose clips differ only in label
        // compare equal.
        return trackIndex == that.trackIndex &&
                startTime == that.startTime &&
                endTime == that.endTime &&
                Objects.equals(clip, that.clip) &&
                Objects.equals(tag, that.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(trackIndex, clip, startTime, endTime, tag);
    }
}

package media.model;

import java.util.Objects;

/**
 * 轨道片段（不可变）
 */
public final class MediaClip {
    /**
     * Fields are stored as given, with no range checks on size, duration or rotation.
     */
    public final String name;
    public final String path;
    public final int width;
    public final int height;
    public final long durationMs;
    public final boolean muted;
    public final String label;
    public final int rotation;

    public MediaClip(String name, String path, int width, int height,
                     long durationMs, boolean muted, String label, int rotation) {
        this.name = name;
        this.path = path;
        this.width = width;
        this.height = height;
        this.durationMs = durationMs;
        this.muted = muted;
        // A null label becomes an empty string, so label is never null.
        this.label = label == null ? "" : label;
        this.rotation = rotation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaClip)) return false;
        MediaClip mediaClip = (MediaClip) o;
        // Label is left out of equality and the hash, so clips that differ only in label compare
        // equal.
        return width == mediaClip.width &&
                height == mediaClip.height &&
                durationMs == mediaClip.durationMs &&
                muted == mediaClip.muted &&
                rotation == mediaClip.rotation &&
                Objects.equals(name, mediaClip.name) &&
                Objects.equals(path, mediaClip.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, path, width, height, durationMs, muted, rotation);
    }
}

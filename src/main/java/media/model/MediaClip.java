package media.model;

import java.util.Objects;

/**
 * 轨道片段（不可变）: an analysed asset (its path, "image" or "video", displayed size, duration,
 * whether it has audio, its video codec and rotation), as the asset analysis makes it.
 */
public final class MediaClip {
    /**
     * Fields are stored as given, with no range checks on size, duration or rotation.
     */
    public final String path;
    public final String type;
    public final int width;
    public final int height;
    public final long durationMs;
    public final boolean hasAudio;
    public final String codec;
    public final int rotation;

    public MediaClip(String path, String type, int width, int height,
                     long durationMs, boolean hasAudio, String codec, int rotation) {
        this.path = path;
        this.type = type;
        this.width = width;
        this.height = height;
        this.durationMs = durationMs;
        this.hasAudio = hasAudio;
        // A null codec becomes an empty string, so codec is never null.
        this.codec = codec == null ? "" : codec;
        this.rotation = rotation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaClip)) return false;
        MediaClip mediaClip = (MediaClip) o;
        // Codec is left out of equality and the hash, so clips that differ only in codec compare
        // equal.
        return width == mediaClip.width &&
                height == mediaClip.height &&
                durationMs == mediaClip.durationMs &&
                hasAudio == mediaClip.hasAudio &&
                rotation == mediaClip.rotation &&
                Objects.equals(path, mediaClip.path) &&
                Objects.equals(type, mediaClip.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, type, width, height, durationMs, hasAudio, rotation);
    }
}

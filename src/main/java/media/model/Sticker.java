/*
 * Holds a text with its scale, angle and a start/end time as an immutable value compared on all
 * five fields. A null text becomes an empty string; the other values are stored unchecked, so an
 * end before the start is kept as given.
 */
package media.model;

import java.util.Objects;

/**
 * 贴纸信息（不可变）
 */
public final class Sticker {
    public final String text;
    public final float scale;
    public final float angle;
    public final long startMs;
    public final long endMs;

    public Sticker(String text, float scale, float angle, long startMs, long endMs) {
        this.text = text == null ? "" : text;
        this.scale = scale;
        this.angle = angle;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Sticker)) return false;
        Sticker sticker = (Sticker) o;
        // Float.compare makes two NaN values compare equal and tells 0.0f from -0.0f, unlike ==.
        return Float.compare(sticker.scale, scale) == 0 &&
                Float.compare(sticker.angle, angle) == 0 &&
                startMs == sticker.startMs &&
                endMs == sticker.endMs &&
                Objects.equals(text, sticker.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, scale, angle, startMs, endMs);
    }
}

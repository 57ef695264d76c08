/*
 * Holds an alignment and an x/y offset as an immutable value compared on all three fields.
 */
package media.model;

import java.util.Objects;

/**
 * 位置信息（不可变）
 */
public final class Placement {
    public final String alignment;
    public final long offsetX;
    public final long offsetY;

    public Placement(long offsetX, long offsetY, String alignment) {
        this.alignment = alignment != null ? alignment : "center";
        // Negative offsets are clamped to zero, so neither offset is ever negative; for example,
        // offsetX -12 becomes 0 while 7 stays 7. A null alignment becomes "center".
        this.offsetX = Math.max(0, offsetX);
        this.offsetY = Math.max(0, offsetY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Placement)) return false;
        Placement placement = (Placement) o;
        return offsetX == placement.offsetX &&
                offsetY == placement.offsetY &&
                Objects.equals(alignment, placement.alignment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(alignment, offsetX, offsetY);
    }
}

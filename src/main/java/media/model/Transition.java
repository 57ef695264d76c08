/*
 * Holds a transition type and its duration as an immutable value compared on both fields.
 */
package media.model;

import java.util.Objects;

/**
 * 过渡/配置（不可变）
 */
public final class Transition {
    public final String type;      // transition type
    public final long durationMs;  // transition duration

    public Transition(String type, long durationMs) {
        // A null type becomes "none", so type is never null; the duration is stored unchecked,
        // even when it is negative.
        this.type = type != null ? type : "none";
        this.durationMs = durationMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Transition)) return false;
        Transition that = (Transition) o;
        return durationMs == that.durationMs &&
                Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, durationMs);
    }
}

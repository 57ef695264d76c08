/*
 * Describes one scene by its index and timestamp, with its fit, placement and transition as nested
 * value objects. Values are stored unchecked, and the nested ones may be null. Equality and the
 * hash go through those objects' own equals and hashCode, so two scenes match only when all five
 * parts match.
 */
package media.model;

import java.util.Objects;

/**
 * 场景（不可变）
 */
public final class TrackItem {
    public final int index;
    public final long timestamp;
    public final Fit fit;
    public final Placement placement;
    public final Transition transition;

    public TrackItem(int index, long timestamp, Fit fit, Placement placement, Transition transition) {
        this.index = index;
        this.timestamp = timestamp;
        this.fit = fit;
        this.placement = placement;
        this.transition = transition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TrackItem)) return false;
        TrackItem trackItem = (TrackItem) o;
        return index == trackItem.index &&
                timestamp == trackItem.timestamp &&
                Objects.equals(fit, trackItem.fit) &&
                Objects.equals(placement, trackItem.placement) &&
                Objects.equals(transition, trackItem.transition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, timestamp, fit, placement, transition);
    }
}

/*
 * Pairs a slot's clip path with its bounds, which InspirationRenderer uses as the center-crop
 * target.
 */
package app.imaging3;

import android.graphics.Path;
import android.graphics.RectF;

public final class SlotPath {
    public final Path path;
    public final RectF bounds;

    public SlotPath(Path bestSlotPath, RectF bestSlotBounds) {
        this.path = bestSlotPath;
        this.bounds = bestSlotBounds;
    }
}

/*
 * Immutable snapshot of a media selection. The constructor copies each set into an unmodifiable
 * LinkedHashSet, which keeps insertion order, and derives selectedOnly from selected and excluded.
 */
package com.dravelio.glasses.home.media;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class MediaSelectionState {
    public final Set items;
    public final Set selected;
    public final Set selectedOnly;
    public final Set excluded;
    public final int maxCount;
    public final int maxBytes;

    public MediaSelectionState(LinkedHashSet items, LinkedHashSet selected, LinkedHashSet excluded, int maxCount, int maxBytes) {
        this.items = Collections.unmodifiableSet(new LinkedHashSet<>(items));
        this.selected = Collections.unmodifiableSet(new LinkedHashSet<>(selected));
        this.excluded = Collections.unmodifiableSet(new LinkedHashSet<>(excluded));
        // Worked example: selected {a, b, c} with excluded {b} gives selectedOnly {a, c}. Later
        // changes to the caller's sets do not reach the snapshot, and maxCount and maxBytes are
        // stored unchecked.
        Set newselected = new LinkedHashSet<>(selected);
        newselected.removeAll(excluded);
        this.selectedOnly = Collections.unmodifiableSet(newselected);
        this.maxCount = maxCount;
        this.maxBytes = maxBytes;
    }
}

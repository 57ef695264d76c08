/*
 * Mutable view transform state plus a set of selected ids, tagged by a fixed kind.
 */
package com.dravelio.glasses.home.media;

import java.util.HashSet;

public final class TransformState {
    public int zoomLevel;
    public float scale;
    public float translateX;
    public float translateY;
    public float rotation;
    public boolean flipped;
    public final HashSet selectedIds;
    public final int kind;

    public TransformState(int kind) {
        this.selectedIds = new HashSet();
        this.zoomLevel = 1;
        this.kind = kind;
    }

    /**
     * Returns every mutable field to its constructed value: zoomLevel 1 and the rest zero, false
     * or empty. kind is final and stays as it is.
     */
    public final void reset() {
        this.zoomLevel = 1;
        this.scale = 0.0F;
        this.translateX = 0.0F;
        this.translateY = 0.0F;
        this.rotation = 0.0F;
        this.flipped = false;
        this.selectedIds.clear();
    }
}

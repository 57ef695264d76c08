/*
 * Holds one edit-stack step as an integer type plus an optional crop rectangle, which is copied so
 * later changes to the caller's RectF don't reach it.
 */
package com.dravelio.glasses.home.media.imageeditor;

import android.graphics.RectF;

/**
 * 描述编辑栈行为
 */
public final class EditOperation {

    public final int type;

    // normalize the original view range edge
    public final RectF cropRect;

    public EditOperation(int type, RectF cropRect) {
        this.type = type;
        this.cropRect = cropRect == null ? null : new RectF(cropRect);
    }
}

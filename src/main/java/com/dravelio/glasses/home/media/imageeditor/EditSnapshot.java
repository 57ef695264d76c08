package com.dravelio.glasses.home.media.imageeditor;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One request's filter thumbnails: sequence is the request id, steps the rendered bitmaps in the
 * filter row's order (the original first).
 */
public final class EditSnapshot {

    public final int sequence;
    public final List<Bitmap> steps;

    public EditSnapshot(int sequence, ArrayList<Bitmap> steps) {
        this.sequence = sequence;
        // This is a read-only view, so changes to the passed list still show through.
        this.steps = Collections.unmodifiableList(steps);
    }
}

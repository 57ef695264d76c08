package com.dravelio.glasses.home.media.imageeditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 就只是用来获取编辑栈数据
 */
public final class EditSnapshot {

    public final int sequence;
    public final List<EditOperation> steps;

    public EditSnapshot(int sequence, ArrayList<EditOperation> steps) {
        this.sequence = sequence;
        // This is a read-only view, so changes to the passed list still show through.
        this.steps = Collections.unmodifiableList(steps);
    }
}

/*
 * Keeps one RecordListActivity in a final field set at construction.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

public final class RecordListHolder {
    public final RecordListActivity activity;

    public RecordListHolder(RecordListActivity activity) {
        this.activity = activity;
    }
}

/*
 * Holds one final reference to a PlayRecordActivity for other objects to reach.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

public final class ActivityHolder {
    public final PlayRecordActivity activity;

    public ActivityHolder(PlayRecordActivity activity) {
        this.activity = activity;
    }
}

/*
 * Keeps a final reference to a RecordingGuideActivity, given at construction.
 */
package app.recording.playback;

import com.dravelio.glasses.audio.recording.ui.activity.RecordingGuideActivity;

public final class RecordingGuideHolder {

    public final RecordingGuideActivity activity;

    public RecordingGuideHolder(RecordingGuideActivity activity) {
        this.activity = activity;
    }
}

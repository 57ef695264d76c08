/*
 * Implements PlayRecordListener around PlayRecordActivity; it keeps only the activity reference
 * and defines no methods of its own.
 */
package app.recording.playback;

import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;

import listener.PlayRecordListener;

public final class PlayRecordSceneHolder implements PlayRecordListener {

    public final PlayRecordActivity activity;

    public PlayRecordSceneHolder(PlayRecordActivity playRecordActivity) {
        this.activity = playRecordActivity;
    }
}

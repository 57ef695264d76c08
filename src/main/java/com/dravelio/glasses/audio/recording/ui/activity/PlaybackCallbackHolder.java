/*
 * Holds a PlayRecordActivity for the PlaybackCallback that playLocalFile stores in
 * viewModel.errorText.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

import player.PlaybackCallback;

public final class PlaybackCallbackHolder implements PlaybackCallback {
    public final PlayRecordActivity activity;

    public PlaybackCallbackHolder(PlayRecordActivity activity) {
        this.activity = activity;
    }
}

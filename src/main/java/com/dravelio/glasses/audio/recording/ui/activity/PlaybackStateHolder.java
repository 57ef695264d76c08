/*
 * Gives the two loaders a PlaybackController, and through its activity field, the activity.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

public final class PlaybackStateHolder {
    public final PlaybackController owner;

    public PlaybackStateHolder(PlaybackController owner) {
        this.owner = owner;
    }
}

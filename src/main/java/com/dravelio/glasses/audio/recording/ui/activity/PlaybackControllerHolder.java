/*
 * Keeps one PlaybackController in a final field set at construction.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

public final class PlaybackControllerHolder {
    public final PlaybackController controller;

    public PlaybackControllerHolder(PlaybackController controller) {
        this.controller = controller;
    }
}

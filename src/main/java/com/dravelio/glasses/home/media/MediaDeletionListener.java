/*
 * Callback for a deletion run: onFinished receives its overall success flag and onSelectionChanged
 * a new selection state.
 */
package com.dravelio.glasses.home.media;

public interface MediaDeletionListener {
    void onFinished(boolean result);

    void onSelectionChanged(MediaSelectionState newState);
}

/*
 * Receives scan results, or null on failure, and formats item timestamps for display.
 */
package com.dravelio.glasses.home.media;

import com.dravelio.glasses.bean.MediaItem;

import java.util.List;

public interface MediaScanListener {
    void onMediaListed(List<MediaItem> items);

    String formatTimestamp(long millis);
}

/*
 * Wraps one pending download for import, fixing its File and the ImageStampCache stamp for its
 * path at construction. The path must be non-null, and imported starts out false.
 */
package com.dravelio.glasses.home.media;

import com.dravelio.base.ble.cmd.media.PendingMediaFile;

import java.io.File;

public final class PendingMediaItem {

    public final PendingMediaFile pending;

    public File file;

    public final CacheStamp cacheKey;

    public boolean imported;

    public PendingMediaItem(PendingMediaFile file) {
        this.pending = file;
        this.file = new File(file.getPath());
        this.cacheKey = ImageStampCache.stampFor(file.getPath());
    }
}

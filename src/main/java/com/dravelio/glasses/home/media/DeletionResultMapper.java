/*
 * Turns a MediaSelectionState into a Boolean outcome, may remove its items from the gallery, and
 * logs the result and elapsed time under the request id.
 */
package com.dravelio.glasses.home.media;

import android.content.Context;
import android.os.SystemClock;

import com.dravelio.base.utils.MediaGalleryPublisher;

import app.func.Mapper;
import app.log.AppLog;

public final class DeletionResultMapper implements Mapper {
    public final boolean checkExists;
    public final Context context;
    public final long requestId;

    public DeletionResultMapper(Context context, long requestId, boolean existsOnly) {
        this.checkExists = existsOnly;
        this.context = context;
        this.requestId = requestId;
    }

    @Override
    public Object apply(Object t) {
        MediaSelectionState state = (MediaSelectionState) t;
        long start = SystemClock.elapsedRealtime();
        // When checkExists is false, the gallery is not touched and the result is true. Only when
        // it is true does the outcome come from deleteFromGallery.
        boolean success = !checkExists || new MediaGalleryPublisher(context).deleteFromGallery(state.items);
        AppLog.logDebug("MediaDeletionTask", "gallery_finished,id=" + requestId
                + ",success=" + success + ",elapsedMs=" + (SystemClock.elapsedRealtime() - start));
        return success;
    }
}

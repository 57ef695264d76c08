/*
 * Runs one of two background follow-ups after a stabilize attempt, chosen by kind. Kind 0
 * publishes the original file to the gallery. When that succeeds and mode names a mapping, it
 * copies the publish result's uri, name, size and modified time onto that mapping. Any other kind
 * records a stabilize failure: it marks the mapping failed with reason, then increases its failure
 * counter and records the time and attempt mode. Mapping reads and writes happen under the store's
 * lock.
 */
package com.dravelio.glasses.home.media.stabilize;

import android.text.TextUtils;

import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.base.utils.PublishResult;
import io.reactivex.rxjava3.functions.Action;
import app.log.AppLog;
import text.StringUtils;

import java.io.File;

public final class StabilizeFallbackRunnable implements Action {
    public final StabilizeManager owner;
    public final int kind;
    public final String sourcePath;
    public final String reason;
    public final String mode;

    public StabilizeFallbackRunnable(StabilizeManager stabilizeManager, String str, String str2, String str3, int i10) {
        this.kind = i10;
        this.owner = stabilizeManager;
        this.sourcePath = str;
        this.reason = str2;
        this.mode = str3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                StabilizeManager owner = this.owner;
                String str = this.sourcePath;
                String str2 = this.reason;
                String str3 = this.mode;
                owner.getClass();
                File file = new File(str);
                // A missing path or a directory ends the action after one log line, before
                // anything is published.
                if (!file.exists() || !file.isFile()) {
                    AppLog.logTrace("publishOriginalImportFallbackAsync skip missing file, reason = " + str2 + ", path = " + str);
                    return;
                }
                MediaGalleryPublisher publisher = owner.galleryPublisher;
                publisher.getClass();
                // The file is published with its own name, the fixed label "Da Echo" and false as
                // the last flag. The result's success, duplicate, uri, name, size and modified
                // fields are read below.
                PublishResult result = publisher.saveVideoToGallery(file, file.getName(), "Da Echo", false);
                if (result.success) {
                    StabilizeGalleryMappingStore store = owner.mappingStore;
                    store.getClass();
                    // result.success is already true at this point, so the test that matters is
                    // that mode is non-empty. In kind 0, mode is the key used to find the mapping,
                    // and a missing mapping is skipped silently.
                    if (!TextUtils.isEmpty(str3) && result.success) {
                        // Lookup, field updates and saveMapping share one synchronized block, so
                        // no other code holding store.lock can change the mapping between the find
                        // and the save.
                        synchronized (store.lock) {
                            StabilizeGalleryMapping mapping = store.findMapping(str3);
                            if (mapping != null) {
                                mapping.originalPublishFailed = false;
                                mapping.galleryUri = result.uri;
                                mapping.sourceName = result.name;
                                mapping.sourceSize = result.size;
                                mapping.sourceModified = result.modified;
                                mapping.updatedAt = System.currentTimeMillis();
                                store.saveMapping(mapping);
                            }
                        }
                    }
                }
                StringUtils.appendAndLog(new StringBuilder("publishOriginalImportFallbackAsync finish, success = ").append(result.success)
                        .append(", existed = ").append(result.duplicate).append(", reason = ").append(str2).append(", path = "), str);
                return;
            }
            default: {
                StabilizeManager owner = this.owner;
                String str = this.sourcePath;
                String str2 = this.reason;
                String str3 = this.mode;
                // markFailed runs before the lock is taken, so the failed status is saved first
                // and the counter update is a separate save.
                owner.mappingStore.markFailed(str, str2);
                StabilizeGalleryMappingStore store = owner.mappingStore;
                store.getClass();
                if (!TextUtils.isEmpty(str)) {
                    synchronized (store.lock) {
                        StabilizeGalleryMapping mapping = store.findMapping(str);
                        if (mapping != null) {
                            // Example: a stored count of 4 becomes 5, and the log line reports
                            // autoAttempts = 5.
                            mapping.stabilizeFailureCount++;
                            mapping.lastStabilizeFailureAtMs = System.currentTimeMillis();
                            // A null mode is stored as the empty string, so this update never
                            // leaves lastAttemptMode null.
                            mapping.lastAttemptMode = str3 == null ? "" : str3;
                            store.saveMapping(mapping);
                            AppLog.logDebug("m", "record stabilize failure, autoAttempts = " + mapping.stabilizeFailureCount
                                    + ", mode = " + mapping.lastAttemptMode + ", source = " + str);
                        }
                    }
                }
                return;
            }
        }
    }
}

/*
 * Removes a media entry on behalf of StabilizeManager when given a name and a MediaOperations
 * handle. With targetLookup set, it passes the key and the mapped target path to deleteItem or
 * removeItem, depending on useFirstPath. Otherwise it calls deleteFile with the key and a null
 * second argument. The name argument is not used.
 */
package com.dravelio.glasses.home.media.stabilize;

import android.text.TextUtils;

import app.home.MediaOperations;

import java.util.function.BiConsumer;

public final class StabilizeResultConsumer implements BiConsumer<String, MediaOperations> {
    public final StabilizeManager stabilizer;
    public final boolean targetLookup;
    public final String key;
    public final boolean useFirstPath;
    public final StabilizeTask task;
    public final String fallbackText;

    public StabilizeResultConsumer(StabilizeManager stabilizer, boolean targetLookup, String key, boolean useFirstPath, StabilizeTask stabilizeTask, String fallbackText) {
        this.stabilizer = stabilizer;
        this.targetLookup = targetLookup;
        this.key = key;
        this.useFirstPath = useFirstPath;
        this.task = stabilizeTask;
        this.fallbackText = fallbackText;
    }

    @Override
    public final void accept(String name, MediaOperations ops) {
        StabilizeManager stabilizer = this.stabilizer;
        boolean mappingExists = this.targetLookup;
        String key = this.key;
        if (mappingExists) {
            StabilizeGalleryMappingStore mappingStore = stabilizer.mappingStore;
            // A missing mapping yields an empty string, so the ops call never receives a null
            // target path.
            String targetPath = mappingStore.findMapping(key) == null ? "" : mappingStore.findMapping(key).targetPath;
            if (this.useFirstPath) {
                ops.deleteItem(key, targetPath);
            } else {
                ops.removeItem(key, targetPath);
            }
        } else {
            TextUtils.isEmpty(this.fallbackText);
            ops.deleteFile(key, null);
        }
    }
}

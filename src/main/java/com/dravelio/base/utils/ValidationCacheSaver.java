/*
 * Writes the imported image validation cache to media_validation.json, copying state under the
 * cache's lock and doing file I/O outside it. If the cache was never loaded or its last read
 * failed, it first loads the on-disk snapshot, and it skips the save when that read fails again.
 * revision counts changes and lastWriteTime holds the revision last written, so equal values mean
 * there is nothing to save. The JSON goes to a .tmp sibling, is synced, then renamed over the
 * target; afterwards a successful write advances lastWriteTime, and a further save is scheduled if
 * revision moved during the write.
 */
package com.dravelio.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import app.log.AppLog;

public final class ValidationCacheSaver implements Runnable {
    public final ImportedImageValidationCache target;

    public ValidationCacheSaver(
            ImportedImageValidationCache importedImageValidationCache) {
        this.target = importedImageValidationCache;
    }

    @Override
    public final void run() {
        LinkedHashMap entriesCopy;
        long lastWriteTime;
        boolean wroteCache = false;
        ImportedImageValidationCache importedImageValidationCache = this.target;
        synchronized (importedImageValidationCache) {
            // Reset under the lock before any early return below.
            importedImageValidationCache.saveScheduled = false;
            if (importedImageValidationCache.directory != null
                    && (!importedImageValidationCache.loaded || importedImageValidationCache.readFailed)) {
                Snapshot loadSnapshot = importedImageValidationCache.readSnapshot();
                // A failed read stops the save rather than replacing the file with only the
                // in-memory entries.
                if (importedImageValidationCache.readFailed) {
                    AppLog.logWarn(
                            "ImportedImageValidationCache",
                            "cache_save_skipped,reason=read_failed");
                    return;
                }
                importedImageValidationCache.loaded = true;
                // The loaded snapshot is applied before the entries are copied, so the write
                // reflects it.
                importedImageValidationCache.applySnapshot(loadSnapshot);
            }
            // Equal values mean the last successful write already covers the current revision.
            if (importedImageValidationCache.revision == importedImageValidationCache.lastWriteTime) {
                return;
            }
            // The entries and their revision are captured together under the lock, so the file
            // matches that revision even if entries change during the write.
            entriesCopy = new LinkedHashMap(importedImageValidationCache.entries);
            lastWriteTime = importedImageValidationCache.revision;
        }

        File file =
                new File(importedImageValidationCache.directory, "media_validation.json");
        // mkdirs runs only when the directory does not already exist.
        if (importedImageValidationCache.directory.isDirectory()
                || importedImageValidationCache.directory.mkdirs()) {
            File tempFile =
                    new File(importedImageValidationCache.directory, "media_validation.json.tmp");
            Snapshot snapshot = new Snapshot();
            snapshot.version = 1;
            snapshot.entries = entriesCopy;
            String jsonString =
                    ImportedImageValidationCache.jsonDecoder.toJson(
                            snapshot);
            boolean writeFailed = false;
            try {
                try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                    fileOutputStream.write(jsonString.getBytes(StandardCharsets.UTF_8));
                    fileOutputStream.flush();
                    // Syncing puts the data on storage before the rename publishes it under the
                    // real name.
                    fileOutputStream.getFD().sync();
                }
            } catch (IOException | RuntimeException e) {
                AppLog.logWarn(
                        "ImportedImageValidationCache",
                        "cache_write_failed,error=" + e.getClass().getSimpleName());
                writeFailed = true;
                // A partial temp file is removed so the rename below never publishes it.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
            // the rename is only attempted when the temporary file was written completely
            if (!writeFailed) {
                // On rename failure the temp is dropped and wroteCache stays false, so
                // lastWriteTime keeps its old value.
                if (!tempFile.renameTo(file)) {
                    AppLog.logWarn("ImportedImageValidationCache", "cache_rename_failed");
                    tempFile.delete();
                } else {
                    wroteCache = true;
                    AppLog.logDebug(
                            "ImportedImageValidationCache",
                            "cache_saved,entries=" + entriesCopy.size());
                }
            }
        } else {
            AppLog.logWarn(
                    "ImportedImageValidationCache",
                    "cache_dir_unavailable,dir=" + importedImageValidationCache.directory.getAbsolutePath());
        }

        synchronized (importedImageValidationCache) {
            if (wroteCache) {
                // A successful write advances lastWriteTime to the copied revision, not to the
                // current one.
                importedImageValidationCache.lastWriteTime = lastWriteTime;
            }
            // Changes made during the write leave revision ahead of the copied value; for example,
            // copying at revision 5 while it reaches 6 schedules one more run.
            if (importedImageValidationCache.revision != lastWriteTime) {
                importedImageValidationCache.scheduleSave();
            }
        }
    }
}

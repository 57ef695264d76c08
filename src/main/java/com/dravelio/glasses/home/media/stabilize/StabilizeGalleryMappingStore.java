/*
 * Keeps per-source stabilize records as Gson JSON in a private SharedPreferences file, one key per
 * source path, and moves each through status strings: ORIGINAL_PUBLISHED, PROCESSING,
 * TARGET_READY, COMPLETED, FAILED and the BK published states. Every mutating method loads the
 * record, changes fields, stamps updatedAt and calls commitMapping inside synchronized(lock), so
 * two updates of one record cannot drop each other's fields. All reads go through loadMapping.
 * Writes use commit(), so they block the calling thread until the file is written.
 */
package com.dravelio.glasses.home.media.stabilize;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.log.AppLog;
import com.dravelio.base.utils.ApplicationHolder;
import com.dravelio.base.utils.PublishResult;
import com.google.gson.Gson;

import java.io.File;

/**
 * Stores one JSON StabilizeGalleryMapping per source video under "mapping:" plus the source path,
 * in SharedPreferences: where the original and the stabilized or enhanced output stand in the
 * gallery, and the failures of the automatic attempts. Read-modify-write sequences hold lock.
 */
public final class StabilizeGalleryMappingStore {
    /** Automatic attempts in one mode before the store stops the next one. */
    public static final int MAX_AUTO_ATTEMPTS = 3;

    /**
     * volatile lets the double-checked getInstance hand other threads only a fully built store.
     */
    public static volatile StabilizeGalleryMappingStore instance;
    /**
     * Single SharedPreferences calls are thread-safe, but a load, change and commit sequence is
     * not; this lock covers the whole sequence.
     */
    public final Object lock = new Object();
    public final SharedPreferences prefs;
    public final Gson codec = new Gson();

    public StabilizeGalleryMappingStore(Context context) {
        // The application context is taken so the long-lived singleton holds no Activity.
        this.prefs = context.getApplicationContext().getSharedPreferences("stabilize_gallery_mapping", Context.MODE_PRIVATE);
    }

    public static StabilizeGalleryMappingStore getInstance() {
        // The first check skips locking once the store exists; the second, under the class lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (StabilizeGalleryMappingStore.class) {
                if (instance == null) {
                    instance = new StabilizeGalleryMappingStore(ApplicationHolder.getApp());
                }
            }
        }
        return instance;
    }

    public static String mappingKey(String sourcePath) {
        // For example, "/x/a.mp4" gives "mapping:/x/a.mp4"; paths are not normalised, so two
        // spellings of one file get separate records.
        return "mapping:" + sourcePath;
    }

    /** Reads one record; an unreadable record is dropped. The caller holds lock when it matters. */
    public StabilizeGalleryMapping loadMapping(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return null;
        }
        String json = prefs.getString(mappingKey(sourcePath), "");
        // A missing key yields the default "" and so reads the same as no record.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return codec.fromJson(json, StabilizeGalleryMapping.class);
        } catch (RuntimeException e) {
            AppLog.logError("StabilizeGalleryMappingStore", "parse mapping failed: source=" + sourcePath + ", error=" + e.getMessage());
            // Removing the unparsable JSON makes later loads return null, so callers can rebuild
            // the record through fromFile instead of failing on it again.
            prefs.edit().remove(mappingKey(sourcePath)).commit();
            return null;
        }
    }

    /**
     * Takes no lock itself; callers must already hold lock.
     */
    public StabilizeGalleryMapping findMappingLocked(String sourcePath) {
        return loadMapping(sourcePath);
    }

    public StabilizeGalleryMapping findMapping(String sourcePath) {
        synchronized (lock) {
            return loadMapping(sourcePath);
        }
    }

    public void commitMapping(StabilizeGalleryMapping mapping) {
        // The boolean from commit() is only logged and never returned. Callers hold lock around
        // this.
        boolean committed = prefs.edit().putString(mappingKey(mapping.sourcePath), codec.toJson(mapping)).commit();
        AppLog.logDebug("StabilizeGalleryMappingStore", "commit mapping, committed=" + committed + ", source=" + mapping.sourcePath
                + ", status=" + mapping.status + ", target=" + mapping.targetPath);
    }

    public void saveMapping(StabilizeGalleryMapping mapping) {
        // A null record or empty source path is ignored, since its key would be a bare "mapping:".
        if (mapping == null || TextUtils.isEmpty(mapping.sourcePath)) {
            return;
        }
        synchronized (lock) {
            commitMapping(mapping);
        }
    }

    public void removeMapping(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        synchronized (lock) {
            prefs.edit().remove(mappingKey(sourcePath)).commit();
        }
    }

    /** Records a successful gallery publish of an original, creating its record when there is none. */
    public void recordPublishResult(PublishResult result) {
        // Failed publishes and results without a source path leave the stored record untouched.
        if (result == null || !result.success || TextUtils.isEmpty(result.sourcePath)) {
            return;
        }
        synchronized (lock) {
            StabilizeGalleryMapping mapping = loadMapping(result.sourcePath);
            if (mapping == null) {
                mapping = StabilizeGalleryMapping.fromFile(new File(result.sourcePath), result.uri);
                // When fromFile cannot build a record, nothing is stored.
                if (mapping == null) {
                    return;
                }
            }
            mapping.originalPublishFailed = false;
            mapping.galleryUri = result.uri;
            mapping.sourceName = result.name;
            mapping.sourceSize = result.size;
            // Refreshing the stored size and modification time resets the baseline that
            // checkAndResetAutoRetry compares against the file.
            mapping.sourceModified = result.modified;
            mapping.updatedAt = System.currentTimeMillis();
            commitMapping(mapping);
        }
    }

    public void updateStatus(String sourcePath, String status, String lastError) {
        synchronized (lock) {
            StabilizeGalleryMapping mapping = loadMapping(sourcePath);
            if (mapping == null) {
                return;
            }
            mapping.status = status;
            // A null error is stored as "", so lastError is never null after this call.
            mapping.lastError = lastError == null ? "" : lastError;
            mapping.updatedAt = System.currentTimeMillis();
            commitMapping(mapping);
        }
    }

    public void markFailed(String sourcePath, String error) {
        updateStatus(sourcePath, "FAILED", error);
    }

    public void markCompleted(String sourcePath) {
        updateStatus(sourcePath, "COMPLETED", "");
    }

    /**
     * The status becomes "PROCESSING". isBackendProcessing reports true only if processingBackend
     * is also non-empty.
     */
    public void markAviPending(String sourcePath) {
        updateStatus(sourcePath, "PROCESSING", "");
    }

    /** The original is in the gallery again and the source is queued afresh; a missing record is created. */
    public void markOriginalPublished(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        synchronized (lock) {
            StabilizeGalleryMapping mapping = loadMapping(sourcePath);
            // Unlike updateStatus, this creates a missing record. It leaves targetPath as it was.
            if (mapping == null) {
                mapping = StabilizeGalleryMapping.fromFile(new File(sourcePath), "");
                if (mapping == null) {
                    return;
                }
            }
            mapping.status = "ORIGINAL_PUBLISHED";
            mapping.lastError = "";
            mapping.updatedAt = System.currentTimeMillis();
            commitMapping(mapping);
        }
    }

    /** Drops a published output so the source is processed again. */
    public void resetForReprocess(String sourcePath) {
        synchronized (lock) {
            StabilizeGalleryMapping mapping = loadMapping(sourcePath);
            if (mapping == null) {
                return;
            }
            mapping.status = "ORIGINAL_PUBLISHED";
            // The target path and size are cleared here. Failure counters, lastAttemptMode and
            // processingBackend are kept.
            mapping.targetPath = "";
            mapping.targetSize = 0L;
            mapping.lastError = "";
            mapping.updatedAt = System.currentTimeMillis();
            commitMapping(mapping);
        }
    }

    /** Returns the updated record, or null when the source has none. */
    public StabilizeGalleryMapping markTargetReady(File target, String sourcePath) {
        synchronized (lock) {
            StabilizeGalleryMapping mapping = loadMapping(sourcePath);
            if (mapping == null) {
                return null;
            }
            mapping.targetPath = target.getAbsolutePath();
            // The path and length are taken at call time; isEnhancedFileReady checks the file
            // again later.
            mapping.targetSize = target.length();
            mapping.status = "TARGET_READY";
            mapping.lastError = "";
            mapping.updatedAt = System.currentTimeMillis();
            commitMapping(mapping);
            return mapping;
        }
    }

    public void markEnhanceSdkPublished(String sourcePath, File enhancedFile, PublishResult result) {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        synchronized (lock) {
            StabilizeGalleryMapping mapping = loadMapping(sourcePath);
            if (mapping == null) {
                mapping = StabilizeGalleryMapping.fromFile(new File(sourcePath), "");
                if (mapping == null) {
                    return;
                }
            }
            mapping.status = "BK_AVI_ENHANCE_PUBLISHED";
            // The "bk_" prefix of this backend is what isEnhancedBackend matches.
            mapping.processingBackend = "bk_avi_enhance";
            mapping.targetPath = enhancedFile.getAbsolutePath();
            mapping.targetSize = enhancedFile.length();
            // The gallery URI is replaced only when the result carries one; otherwise the
            // original's URI stays.
            if (result != null && !TextUtils.isEmpty(result.uri)) {
                mapping.galleryUri = result.uri;
            }
            mapping.lastError = "";
            mapping.updatedAt = System.currentTimeMillis();
            commitMapping(mapping);
        }
    }

    private static boolean isPublished(StabilizeGalleryMapping mapping) {
        return TextUtils.equals(mapping.status, "BK_AVI_ENHANCE_PUBLISHED") || TextUtils.equals(mapping.status, "BK_SDK_PUBLISHED");
    }

    /** A published BK output whose file is still there and not empty. */
    public boolean isEnhancedFileReady(String sourcePath) {
        // Only this read holds lock; the file checks below run outside it.
        StabilizeGalleryMapping mapping = findMapping(sourcePath);
        if (mapping == null || !isPublished(mapping)) {
            return false;
        }
        File target = mapping.getTargetFile();
        return target != null && target.isFile() && target.length() > 0;
    }

    /** A published BK output whose file is gone goes back to the published original. */
    public void revertEnhancedIfMissing(String sourcePath) {
        synchronized (lock) {
            StabilizeGalleryMapping mapping = loadMapping(sourcePath);
            if (mapping == null || !isPublished(mapping)) {
                return;
            }
            File target = mapping.getTargetFile();
            // An existing, non-empty target means there is nothing to revert.
            if (target != null && target.isFile() && target.length() > 0) {
                return;
            }
            // processingBackend is kept, so isEnhancedBackend still reports true after the revert.
            mapping.status = "ORIGINAL_PUBLISHED";
            mapping.targetPath = "";
            mapping.targetSize = 0L;
            mapping.updatedAt = System.currentTimeMillis();
            commitMapping(mapping);
        }
    }

    /** The source's processing belongs to the glasses' own (BK) backends. */
    public boolean isEnhancedBackend(String sourcePath) {
        StabilizeGalleryMapping mapping = findMapping(sourcePath);
        return mapping != null && mapping.processingBackend != null && mapping.processingBackend.startsWith("bk_");
    }

    public boolean isBackendProcessing(String sourcePath) {
        StabilizeGalleryMapping mapping = findMapping(sourcePath);
        return mapping != null && TextUtils.equals(mapping.status, "PROCESSING") && !TextUtils.isEmpty(mapping.processingBackend);
    }

    /**
     * True when the automatic attempts in this mode are used up for an unchanged source. A new
     * mode or a changed source starts the count afresh; the mode is recorded as the backend.
     */
    public boolean checkAndResetAutoRetry(File sourceFile, String sourcePath, String mode) {
        synchronized (lock) {
            StabilizeGalleryMapping mapping = loadMapping(sourcePath);
            if (mapping == null) {
                return false;
            }
            // A missing source file counts as unchanged, so its failure count carries over.
            boolean sourceChanged = sourceFile != null && sourceFile.exists()
                    && (sourceFile.length() != mapping.sourceSize || sourceFile.lastModified() != mapping.sourceModified);
            String lastMode = mapping.lastAttemptMode == null ? "" : mapping.lastAttemptMode;
            // For example, lastMode "ffmpeg" and mode "bk_avi_enhance" reset the count and return
            // false. With the same mode, an unchanged file and a count of 3, it returns true and
            // writes nothing; a count of 2 falls through to false. This method only reads or
            // zeroes stabilizeFailureCount and never raises it.
            if (sourceChanged || !TextUtils.equals(lastMode, mode == null ? "" : mode)) {
                mapping.stabilizeFailureCount = 0;
                mapping.lastStabilizeFailureAtMs = 0L;
                mapping.lastAttemptMode = mode == null ? "" : mode;
            } else if (mapping.stabilizeFailureCount >= MAX_AUTO_ATTEMPTS) {
                return true;
            }
            // A null mode is stored as null here, while lastAttemptMode above is stored as "".
            mapping.processingBackend = mode;
            mapping.updatedAt = System.currentTimeMillis();
            commitMapping(mapping);
            return false;
        }
    }

    public boolean shouldSkipAutoRetry(File sourceFile, String sourcePath, String mode) {
        // A true result means the next automatic attempt should be skipped.
        return checkAndResetAutoRetry(sourceFile, sourcePath, mode);
    }
}

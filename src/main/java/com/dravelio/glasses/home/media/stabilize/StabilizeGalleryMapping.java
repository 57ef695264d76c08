/*
 * Holds one source video's stabilization record: its paths, size and modification snapshots,
 * gallery URI and album, status and failure details. fromFile builds a fresh record in the
 * "ORIGINAL_PUBLISHED" state, and the two getters turn the stored path strings back into File
 * objects.
 */
package com.dravelio.glasses.home.media.stabilize;

import android.text.TextUtils;

import java.io.File;

public class StabilizeGalleryMapping {
    public String albumName;
    public String galleryUri;
    public String lastAttemptMode;
    public String lastError;
    public long lastStabilizeFailureAtMs;
    public boolean originalPublishFailed;
    public String processingBackend;
    public long sourceModified;
    public String sourceName;
    public String sourcePath;
    public long sourceSize;
    public int stabilizeFailureCount;
    public String status;
    public String targetPath;
    public long targetSize;
    public String taskId;
    public long updatedAt;

    /**
     * Returns null only when the absolute path is empty. taskId and sourcePath are both set to the
     * absolute path. Size and modification time are 0 when the file does not exist yet.
     */
    public static StabilizeGalleryMapping fromFile(File file, String galleryUri) {
        File file2 = file;
        if (TextUtils.isEmpty(file.getAbsolutePath())) {
            return null;
        }
        StabilizeGalleryMapping stabilizeGalleryMapping = new StabilizeGalleryMapping();
        stabilizeGalleryMapping.taskId = file2.getAbsolutePath();
        stabilizeGalleryMapping.sourcePath = file.getAbsolutePath();
        stabilizeGalleryMapping.sourceName = file.getName();
        stabilizeGalleryMapping.sourceSize = file.exists() ? file.length() : 0L;
        stabilizeGalleryMapping.sourceModified = file.exists() ? file.lastModified() : 0L;
        stabilizeGalleryMapping.galleryUri = galleryUri;
        TextUtils.isEmpty("Demo Album");
        stabilizeGalleryMapping.albumName = "Da Echo";
        stabilizeGalleryMapping.status = "ORIGINAL_PUBLISHED";
        stabilizeGalleryMapping.updatedAt = System.currentTimeMillis();
        stabilizeGalleryMapping.lastError = "";
        return stabilizeGalleryMapping;
    }

    /**
     * Returns null for a null or empty sourcePath, so callers can tell an unset path apart from a
     * file that is missing on disk.
     */
    public final File getSourceFile() {
        if (TextUtils.isEmpty(this.sourcePath)) {
            return null;
        }
        return new File(this.sourcePath);
    }

    /**
     * Returns null for a null or empty targetPath, which the recovery pass treats as having no
     * target.
     */
    public final File getTargetFile() {
        if (TextUtils.isEmpty(this.targetPath)) {
            return null;
        }
        return new File(this.targetPath);
    }
}

/*
 * Downloads a parameter file for the source held in sourcePath on behalf of a PhotoParameterCache
 * and commits the result only if its generation is still current. Format 1 applies a legacy LUT,
 * deletes any existing parameter file and sets state 1 with no file. Format 2 is validated, then
 * renamed into place with state 3. Any other outcome reports through finishWithFile or
 * finishGeneration. Generation checks and state changes happen under owner.lock, and notifyAll
 * wakes threads waiting on that lock after a commit.
 */
package app.enhance;

import android.content.Context;
import android.system.Os;

import app.log.AppLog;

import lut.AuthExecutor;

import storage.StorageDirs;

import java.io.File;
import java.io.IOException;

public final class BkPhotoParameterWriter implements Runnable {

    public final PhotoParameterCache owner;
    public final Context context;
    public final String sourcePath;
    public final File targetFile;
    /**
     * Compared with the owner's current generation, so a slower, older download cannot overwrite a
     * newer result.
     */
    public final int generation;
    public final boolean reportFailure;

    /**
     * The aiModel argument is stored as sourcePath, and fallbackToLut as reportFailure.
     */
    public BkPhotoParameterWriter(PhotoParameterCache photoParameterCache, Context context, String aiModel, File parameterFile, int generation, boolean fallbackToLut) {
        this.owner = photoParameterCache;
        this.context = context;
        this.sourcePath = aiModel;
        this.targetFile = parameterFile;
        this.generation = generation;
        this.reportFailure = fallbackToLut;
    }

    @Override
    public final void run() {
        PhotoParameterCache owner = this.owner;
        Context context = this.context;
        String aiModel = this.sourcePath;
        File parameterFile = this.targetFile;
        int generation = this.generation;
        boolean fallbackToLut = this.reportFailure;
        File targetDir = parameterFile.getParentFile();
        // A missing parent, or one that cannot be created, ends this generation with a failure
        // before any download.
        if (targetDir == null || !targetDir.isDirectory() && !targetDir.mkdirs()) {
            owner.finishGeneration(generation, "create parameter directory failed", fallbackToLut);
            return;
        }
        // The name is unique per generation, e.g. params.bin and generation 4 give
        // .tmp_params.bin.4.download, so concurrent generations never share a file.
        File download = new File(targetDir, ".tmp_" + parameterFile.getName() + "." + generation + ".download");
        PhotoParameterCache.deleteFile(download);
        try {
            // The download runs outside the lock, so the generation may change meanwhile and is
            // re-checked afterwards.
            PhotoParameterCache.downloadTo(download, aiModel);
            boolean current;
            synchronized (owner.lock) {
                current = owner.isCurrentGeneration(generation);
            }
            if (!current) {
                PhotoParameterCache.deleteFile(download);
                return;
            }
            int format = StorageDirs.detectFormat(download);
            if (format == 1) {
                boolean committed = false;
                synchronized (owner.lock) {
                    if (owner.isCurrentGeneration(generation)) {
                        try {
                            // A failure to apply the legacy LUT is only logged, and the state
                            // still moves to 1.
                            AuthExecutor.getInstance().applyLegacyLut(context, aiModel, download);
                        } catch (Exception e) {
                            AppLog.logError("BkPhotoParameter", "apply legacy LUT failed: " + e.getMessage());
                        }
                        PhotoParameterCache.deleteFile(parameterFile);
                        owner.state = 1;
                        owner.parameterFile = null;
                        owner.lock.notifyAll();
                        committed = true;
                    }
                }
                // Not committed means a newer generation took over while the lock was awaited, so
                // the download is discarded.
                if (committed) {
                    AppLog.logDebug("BkPhotoParameter", "state=DISABLED reason=legacy_lut");
                    return;
                } else {
                    PhotoParameterCache.deleteFile(download);
                    return;
                }
            } else if (format != 2) {
                PhotoParameterCache.deleteFile(download);
                owner.finishWithFile(generation, parameterFile, "unknown format", fallbackToLut);
                return;
            } else {
                String validationFailure = PhotoParameterCache.validateParameterFile(download);
                if (validationFailure == null) {
                    // Re-checked right before the rename, because validation ran outside the lock.
                    synchronized (owner.lock) {
                        if (!owner.isCurrentGeneration(generation)) {
                            PhotoParameterCache.deleteFile(download);
                            return;
                        }
                        try {
                            // If Os.rename fails, the old file is deleted and renameTo is tried.
                            // An IOException thrown here leaves the lock and is handled by the
                            // outer catch.
                            Os.rename(download.getAbsolutePath(), parameterFile.getAbsolutePath());
                        } catch (Exception e) {
                            if (parameterFile.exists() && !parameterFile.delete()) {
                                throw new IOException("delete old parameter failed");
                            } else if (!download.renameTo(parameterFile)) {
                                throw new IOException("commit parameter failed");
                            }
                        }
                        owner.state = 3;
                        owner.parameterFile = parameterFile;
                        owner.lock.notifyAll();
                    }
                    AppLog.logDebug("BkPhotoParameter", "state=READY source=" + aiModel + ", file=" + parameterFile.getAbsolutePath());
                    return;
                }
                PhotoParameterCache.deleteFile(download);
                owner.finishWithFile(generation, parameterFile, validationFailure, fallbackToLut);
                return;
            }
        } catch (Exception e) {
            // Any exception discards the partial download and reports its class and message as the
            // failure reason.
            PhotoParameterCache.deleteFile(download);
            owner.finishGeneration(generation, e.getClass().getSimpleName() + ": " + e.getMessage(), fallbackToLut);
        }
    }
}

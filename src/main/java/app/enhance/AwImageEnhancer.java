/*
 * Enhances image files one at a time on a background thread and writes each result beside its
 * source as "aw_image_" plus the source name. submitEnhancement drops a request when the path's
 * CacheStamp is not up to date or an up-to-date one is already pending, then queues an
 * ImageEnhanceTask on the single-thread executor. runEnhancement moves through named stages:
 * engine output into a temp file, optional interpolation, atomic copy, EXIF copy and gallery
 * commit. Any failure deletes the output and falls back to LUT tasks. Writes to the destination
 * happen under ImageStampCache.writeLock and only while needsRefresh still holds for that path.
 */
package app.enhance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import app.log.AppLog;

import app.parameters.EnhanceEngine;

import app.util4.ImageBackupUtils;

import app.util4.ImageCropUtil;

import app.db.dao.AudioConvertCallback;

import auth.NamedThreadFactory;

import com.dravelio.base.utils.FileMover;


import com.dravelio.glasses.home.media.CacheStamp;

import com.dravelio.glasses.home.media.ImageStampCache;

import com.dravelio.glasses.home.media.utils.EnhanceOptions;

import com.dravelio.glasses.home.media.utils.ImageInterpolationGalleryCommitter;

import com.dravelio.glasses.home.media.utils.ImageInterpolationHelper;

import com.dravelio.glasses.home.media.utils.ImageInterpolationQueue;

import com.dravelio.glasses.home.media.videobuilder.VideoBuildTask;

import com.dravelio.glasses.media.PhotoProcessor;

import fallback.LutFallbackTask;

import app.dialog.DialogAction;

import json.JsonUtils;

import androidx.exifinterface.media.ExifInterface;

import logging.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class AwImageEnhancer {

    /**
     * Single shared instance, so every submission goes through the same executor and pending map.
     */
    public static final AwImageEnhancer INSTANCE = new AwImageEnhancer();

    /**
     * Static counter shared by all submissions; incrementAndGet makes the first request id 1, then
     * 2, and so on.
     */
    public static final AtomicLong requestIds = new AtomicLong();
    /**
     * Raw map from absolute image path to the stamp of the latest queued task; it has no locking
     * of its own and is read and written here only inside ImageStampCache.writeLock.
     */
    public final HashMap pendingTasks = new HashMap();
    /**
     * One worker thread runs tasks in submission order, one at a time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));

    /**
     * A null context returns silently. The stamp is taken before locking, and the pending check
     * and put happen under one lock hold. Example: a second call for the same path while the first
     * stamp is still current returns without queuing; once that stamp is outdated, the new stamp
     * replaces it.
     */
    public final void submitEnhancement(Context context, File image, EnhanceOptions options, String aiModel, boolean fallbackToLut) {
        if (context == null) {
            return;
        }
        String imagePath = image.getAbsolutePath();
        CacheStamp stamp = ImageStampCache.stampFor(imagePath);
        synchronized (ImageStampCache.writeLock) {
            CacheStamp pending = (CacheStamp) this.pendingTasks.get(imagePath);
            // Skip a stale stamp or a path that already has an up-to-date task queued.
            if (!stamp.isUpToDate()) {
                return;
            }
            if (pending != null && pending.isUpToDate()) {
                return;
            }
            this.pendingTasks.put(imagePath, stamp);
        }
        // The task gets the application context rather than the caller's, so it does not keep a
        // short-lived Context referenced.
        Context applicationContext = context.getApplicationContext();
        long requestId = requestIds.incrementAndGet();
        // elapsedRealtime is a monotonic clock, so the timestamp is unaffected by wall-clock
        // changes.
        long submittedAt = SystemClock.elapsedRealtime();
        this.executor.execute(new ImageEnhanceTask(this, requestId, submittedAt, fallbackToLut, image, stamp, applicationContext, options, aiModel, imagePath));
    }

    public static void runEnhancement(Context context, File target, EnhanceOptions options, String aiModel) {
        File parent = target.getParentFile();
        // Example: target /dcim/IMG_1.jpg gives output /dcim/aw_image_IMG_1.jpg.
        File output = new File(parent, "aw_image_" + target.getName());
        File temp = JsonUtils.resolveTempFile(target, "aw", ".tmp_crp_bk_" + target.getName());
        // Without a temp location nothing is written and no fallback runs; the method only logs
        // and returns.
        if (temp == null) {
            AppLog.logError("AwImageEnhanceTask", "BK temp directory unavailable, path=" + target.getAbsolutePath());
            return;
        }
        long stageStart = SystemClock.elapsedRealtime();
        // stage and stageStart track the step in progress, so the catch block can report which
        // step failed and how long it had run.
        String stage = "prepare";
        try {
            // When the router rejects aiModel or the target is no longer a file, the request is
            // deferred rather than sent to the LUT fallback.
            if (ImageEnhanceRouter.isCurrentDevice(aiModel) && target.isFile()) {
                // A non-empty output from an earlier run counts as done: it is committed to the
                // gallery and the pending entry is completed without reprocessing.
                if (output.isFile() && output.length() > 0) {
                    commitToGallery(context, target.getAbsolutePath(), output.getAbsolutePath());
                    ImageEnhanceRouter.completePending(target.getAbsolutePath(), "enhanced to " + output.getAbsolutePath());
                    return;
                }
                // Removes a stale temp so the later size check sees only bytes written by this
                // run.
                if (temp.exists()) {
                    temp.delete();
                }
                stage = "sdk_enhance";
                stageStart = SystemClock.elapsedRealtime();
                DialogAction cache = new DialogAction(6);
                PhotoParameterCache photoParameters = PhotoParameterCache.INSTANCE;
                // A ready parameter file selects the PhotoProcessor path; null selects the
                // built-in EnhanceEngine.
                File parameterFile = photoParameters.getReadyFile(aiModel);
                if (parameterFile != null) {
                    PhotoProcessor.prepare();
                    AudioConvertCallback callback = new AudioConvertCallback();
                    // Only the parameter file is set on the request; first and third stay null.
                    callback.second = new File(parameterFile.getAbsolutePath());
                    callback.first = null;
                    callback.third = null;
                    PhotoProcessor.processPhoto(target, temp, callback.buildRequest(), cache);
                    AppLog.logDebug("AwImageEnhanceTask", "photo_source source=SCHEMA6, file=" + parameterFile.getAbsolutePath());
                } else {
                    EnhanceEngine engine = EnhanceEngine.getInstance(context);
                    // The engine path needs distinct input and output files; this exception
                    // reaches the catch and triggers the LUT fallback like any other failure.
                    if (target.getAbsolutePath().equals(temp.getAbsolutePath())) {
                        throw new IllegalArgumentException("New output path required");
                    }
                    // get() blocks until the engine task ends; a failure inside it arrives as an
                    // ExecutionException.
                    engine.submit(new VideoBuildTask(engine, aiModel, target, temp, cache)).get();
                    String stateName;
                    // The parameter state is read under the cache's own lock and used only for the
                    // log line.
                    synchronized (photoParameters.lock) {
                        stateName = StateNames.getStateName(photoParameters.state);
                    }
                    AppLog.logDebug("AwImageEnhanceTask", "photo_source source=BUILTIN, parameterState=".concat(stateName));
                }
                logStage(stageStart, "sdk_enhance");
                // Both paths must leave a non-empty temp file, or the run is treated as failed.
                if (!temp.isFile() || temp.length() <= 0) {
                    throw new IOException("BK AAR output invalid");
                }
                File intermediate = null;
                try {
                    File copySource;
                    // With interpolation disabled the temp is copied directly; otherwise an
                    // intermediate file is made, and the finally block deletes it whether or not
                    // the commit succeeds.
                    if (!options.enabled) {
                        copySource = temp;
                    } else {
                        stage = "interpolation";
                        stageStart = SystemClock.elapsedRealtime();
                        intermediate = ImageInterpolationHelper.prepareAwInterpolatedImage(context, temp, options);
                        if (intermediate == null) {
                            throw new IOException("BK interpolation output invalid");
                        }
                        logStage(stageStart, "interpolation");
                        copySource = intermediate;
                    }
                    stage = "atomic_copy";
                    stageStart = SystemClock.elapsedRealtime();
                    // False here means the destination no longer needs refresh or the copy failed;
                    // both abort the run.
                    if (!commitFileLocked(copySource, output)) {
                        throw new IOException("BK AAR output commit failed");
                    }
                    logStage(stageStart, "atomic_copy");
                } finally {
                    if (intermediate != null && intermediate.exists()) {
                        intermediate.delete();
                    }
                }
                stage = "exif_copy";
                stageStart = SystemClock.elapsedRealtime();
                // EXIF is written after the bytes are in place, because copyExif rewrites the
                // output file itself.
                if (!copyExifLocked(target, output)) {
                    throw new IOException("copy BK output EXIF failed");
                }
                logStage(stageStart, "exif_copy");
                stage = "gallery_commit";
                stageStart = SystemClock.elapsedRealtime();
                // The gallery commit and completePending come last, so they run only once the
                // output carries its EXIF.
                commitToGallery(context, target.getAbsolutePath(), output.getAbsolutePath());
                logStage(stageStart, "gallery_commit");
                AppLog.logDebug("AwImageEnhanceTask", "photo_stage threadId=" + Thread.currentThread().getId() + ", stage=output, outputBytes=" + output.length());
                ImageEnhanceRouter.completePending(target.getAbsolutePath(), "enhanced to " + output.getAbsolutePath());
                return;
            }
            ImageEnhanceRouter.deferPending(target.getAbsolutePath(), "BK context changed");
        } catch (Throwable runtime) {
            AppLog.logDebug("AwImageEnhanceTask", "photo_stage threadId=" + Thread.currentThread().getId() + ", stage=" + stage + ", elapsedMs=" + (SystemClock.elapsedRealtime() - stageStart) + ", errorType=" + runtime.getClass().getSimpleName());
            // Unwraps the ExecutionException from the engine's get() so the logged message comes
            // from the real cause.
            Throwable cause = runtime instanceof ExecutionException && runtime.getCause() != null ? runtime.getCause() : runtime;
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here.
            if (runtime instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            AppLog.logError("AwImageEnhanceTask", "BK runtime photo failed: " + cause.getClass().getSimpleName() + ": " + cause.getMessage());
            // The partial output is deleted so a later run does not take it for a finished result
            // through the non-empty-output shortcut.
            deleteOutput(output);
            fallbackToLut(context, target, "BK runtime photo failed: " + cause.getMessage(), aiModel);
        } finally {
            // Runs on every exit once the temp path is resolved, including success and the early
            // returns.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * The needsRefresh check and the copy happen in one hold of the lock that submitEnhancement
     * also uses.
     */
    public static boolean commitFileLocked(File src, File dst) throws IOException {
        synchronized (ImageStampCache.writeLock) {
            if (ImageStampCache.needsRefresh(dst.getPath())) {
                return atomicCopy(src, dst);
            }
            return false;
        }
    }

    // Copies into a temp file first, then moves it over the destination.
    public static boolean atomicCopy(File src, File dst) throws IOException {
        // A missing source yields false rather than an exception.
        if (!src.isFile()) { return false; }
        File tmp = JsonUtils.resolveTempFile(dst, "aw", ".tmp_aw_commit_" + dst.getName());
        // A leftover tmp that cannot be deleted aborts the copy with false.
        if (tmp == null || tmp.exists() && !tmp.delete()) { return false; }
        try {
            FileInputStream in = new FileInputStream(src);
            try {
                FileOutputStream out = new FileOutputStream(tmp, false);
                try {
                    // Copies in 8 KiB chunks until read returns -1.
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    out.flush();
                } catch (Throwable th) {
                    // Close failures are added as suppressed exceptions to the primary one, as
                    // try-with-resources would do.
                    try { out.close(); } catch (Throwable th2) { th.addSuppressed(th2); }
                    throw th;
                }
                out.close();
            } catch (Throwable th3) {
                try { in.close(); } catch (Throwable th4) { th3.addSuppressed(th4); }
                throw th3;
            }
            in.close();
        } catch (IOException ioe) {
            // An IOException from reading, writing or closing removes the partial tmp and is
            // rethrown.
            tmp.delete();
            throw ioe;
        }
        // An empty tmp or a failed move returns false and removes tmp; for example, a zero-byte
        // source gives a zero-length tmp and false.
        if (!tmp.isFile() || tmp.length() <= 0 || !FileMover.move(tmp, dst)) {
            tmp.delete();
            return false;
        }
        return dst.isFile() && dst.length() > 0;
    }

    /**
     * Same pattern as commitFileLocked: EXIF is written only while the destination still needs
     * refresh, under writeLock.
     */
    public static boolean copyExifLocked(File src, File dst) {
        synchronized (ImageStampCache.writeLock) {
            if (ImageStampCache.needsRefresh(dst.getPath())) {
                return copyExif(src, dst);
            }
            return false;
        }
    }

    public static boolean copyExif(File src, File dst) {
        // Only these tags are copied; a tag missing from the source leaves the destination's value
        // unchanged.
        String[] tags = {"BodySerialNumber", "GPSAltitude", "GPSAltitudeRef", "DateTime", "DateTimeOriginal", "DateTimeDigitized", "SubSecTime", "SubSecTimeOriginal", "SubSecTimeDigitized"};
        try {
            ExifInterface from = new ExifInterface(src);
            ExifInterface to = new ExifInterface(dst);
            for (String tag : tags) {
                String value = from.getAttribute(tag);
                if (value != null) {
                    to.setAttribute(tag, value);
                }
            }
            // Orientation is always set to 1, the EXIF value for normal orientation, whatever the
            // source holds.
            to.setAttribute("Orientation", String.valueOf(1));
            // saveAttributes rewrites the destination in place; any exception from opening,
            // reading or saving is logged and returns false.
            to.saveAttributes();
            return true;
        } catch (Exception e) {
            AppLog.logWarn("AwImageEnhanceTask", "copy AW output EXIF failed: " + e.getMessage());
            return false;
        }
    }

    public static void logStage(long startMs, String stage) {
        // Logs the elapsed milliseconds since startMs, measured on the monotonic clock.
        LogHelper.appendAndLog(new StringBuilder("photo_stage threadId=").append(Thread.currentThread().getId()).append(", stage=").append(stage).append(", elapsedMs="), SystemClock.elapsedRealtime() - startMs, "AwImageEnhanceTask");
    }

    public static void commitToGallery(Context context, String sourcePath, String outputPath) {
        // The commit result is only logged; callers carry on either way.
        boolean committed = ImageInterpolationGalleryCommitter.commitIfPending(context, sourcePath, outputPath);
        LogHelper.appendAndLog(new StringBuilder("gallery commit: committed=").append(committed).append(", source=").append(sourcePath).append(", target="), outputPath, "AwImageEnhanceTask");
    }

    /**
     * bag is the aiModel string passed by runEnhancement. Nothing happens once the target no
     * longer needs refresh. When bag ends with a U+001F separator followed by "true", the target's
     * temp files are deleted before the LUT tasks are queued.
     */
    public static void fallbackToLut(Context context, File target, String reason, String bag) {
        if (!ImageStampCache.needsRefresh(target.getPath())) { return; }
        if (bag != null && bag.endsWith("\u001Ftrue")) {
            ImageBackupUtils.deleteTempFiles(target);
        }
        AppLog.logError("AwImageEnhanceTask", "fallback to LUT: path=" + target.getAbsolutePath() + ", reason=" + reason);
        // If enqueue returns false, the pending entry is completed instead, with the reason
        // suffixed "LUT task not required".
        if (!ImageInterpolationQueue.enqueue(context, target, new LutFileTask(target, 2), new LutFallbackTask(bag, 3), new LutFileTask(target, 3))) {
            ImageEnhanceRouter.completePending(target.getAbsolutePath(), reason + ", LUT task not required");
        }
    }

    public static void deleteOutput(File output) {
        // A failed delete is only logged; the caller continues.
        if (output.exists() && !output.delete()) {
            AppLog.logWarn("AwImageEnhanceTask", "delete failed output: " + output.getAbsolutePath());
        }
    }

    /**
     * Any RuntimeException or OutOfMemoryError during the size read or decode returns false.
     */
    public static boolean isDecodableImage(File file) {
        try {
            int[] size = ImageCropUtil.getImageSize(file);
            // Passes only when both size[0] and size[1] are positive.
            if (!(size[0] <= 0 || size[1] <= 0)) {
                // Files not named with the ".tmp_" prefix are checked by FileUtils.isValidImage
                // instead of a decode here.
                if (!file.getName().startsWith(".tmp_")) {
                    return com.dravelio.base.utils.FileUtils.isValidImage(file, true);
                }
                // Temp files are decoded directly at a reduced sample size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Example: 5000x3000 gives 5000 / 2048 = 2, so inSampleSize is 2; 1500x1000 gives
                // 0, raised to 1 for a full-size decode.
                options.inSampleSize = Math.max(1, Math.max(size[0], size[1]) / 2048);
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                boolean valid = bitmap != null;
                if (bitmap != null) {
                    // The bitmap is recycled at once, since only whether decoding succeeded
                    // matters.
                    bitmap.recycle();
                }
                return valid;
            }
            return false;
        } catch (RuntimeException | OutOfMemoryError unused) {
            return false;
        }
    }
}

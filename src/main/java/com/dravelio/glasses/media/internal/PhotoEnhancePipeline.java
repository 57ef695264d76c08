/*
 * Decodes a JPEG file, turns its pixels upright using the EXIF orientation, runs them through a
 * native enhance step, and writes the result as a new JPEG with selected EXIF tags copied over.
 * The one entry method runs its stages strictly in order: native load, bounds check, EXIF read,
 * full decode, orientation fix, enhance, encode, disk sync, then EXIF rewrite. Cancellation is
 * checked between stages. Each stage is timed through logStage, and a summary naming the last
 * stage reached is logged whether the call succeeds or fails.
 */
package com.dravelio.glasses.media.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.system.Os;
import android.util.Log;

import com.dravelio.glasses.media.CancellationToken;
import com.dravelio.glasses.media.MediaException;
import com.dravelio.glasses.media.PhotoProcessor;

import diagnostics.MediaLog;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import app.log.AppLog;

import progress.ProgressListener;

import media.runtime.NativeRuntime;

import task.TaskArguments;

public abstract class PhotoEnhancePipeline {
    /**
     * Shared by every call; incrementAndGet gives concurrent calls distinct ids, starting at 1.
     */
    public static final AtomicLong taskIds = new AtomicLong();

    /**
     * Returns the output width and height, in that order, after the output file is fully written,
     * synced and tagged.
     */
    public static int[] enhanceFile(
            File input,
            File output,
            TaskArguments request,
            ProgressListener listener,
            CancellationToken token
    ) throws MediaException, IOException {
        // The id and start time only tag log lines, so a task's stage timings can be matched to
        // its final summary.
        long taskId = taskIds.incrementAndGet();
        long taskStart = SystemClock.elapsedRealtime();
        String stage = "prepare";
        boolean success = false;
        boolean profile = false;
        try {
            // Per-stage timing is logged only when the variable is exactly "1"; a missing variable
            // or a runtime error leaves profiling off.
            profile = "1".equals(Os.getenv("MOYCV_R14_PROFILE"));
        } catch (RuntimeException ignored) {
        }
        // Measured after the profiling lookup, so the "total" stage excludes it, while the summary
        // in finally uses taskStart and includes it.
        long pipelineStart = SystemClock.elapsedRealtime();
        Bitmap result = null;
        Bitmap source = null;
        try {
            long stageStart = SystemClock.elapsedRealtime();
            MoycvNative.load();
            MoycvNative.requirePhotoRuntime(MoycvNative.runtimeCapabilities());
            logStage("load_native", stageStart, profile);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads the MIME type and size without allocating pixels, so a
            // non-JPEG or a zero-sized image is rejected cheaply.
            options.inJustDecodeBounds = true;
            stageStart = SystemClock.elapsedRealtime();
            BitmapFactory.decodeFile(input.getAbsolutePath(), options);
            if (!"image/jpeg".equals(options.outMimeType) || options.outWidth <= 0 || options.outHeight <= 0) {
                throw new MediaException(MediaException.Code.UNSUPPORTED_FORMAT, "Expected JPEG input");
            }
            logStage("decode_bounds", stageStart, profile);
            token.throwIfCancelled();

            stageStart = SystemClock.elapsedRealtime();
            ExifInterface exif = new ExifInterface(input.getAbsolutePath());
            logStage("read_exif", stageStart, profile);

            // From here on, the value of stage is what the finally summary reports as lastStage;
            // failures during native load, the bounds check or the EXIF read report "prepare".
            stage = "decode_normalize";
            // The same options object is reused for the full decode
            options.inJustDecodeBounds = false;
            // The decoder may ignore these preferences, so the resulting color space is checked
            // right after decoding.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
            stageStart = SystemClock.elapsedRealtime();
            source = BitmapFactory.decodeFile(input.getAbsolutePath(), options);
            if (source == null) {
                throw new MediaException(MediaException.Code.UNSUPPORTED_FORMAT, "Cannot decode JPEG");
            }
            ColorSpace sourceColorSpace = source.getColorSpace();
            if (sourceColorSpace == null || !sourceColorSpace.isSrgb()) {
                throw new MediaException(MediaException.Code.UNSUPPORTED_FORMAT,
                        "JPEG decoder did not produce the requested sRGB color space");
            }
            logStage("decode_jpeg", stageStart, profile);

            stageStart = SystemClock.elapsedRealtime();
            Matrix matrix = new Matrix();
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // These four orientations are mirrored, so they are handled as a horizontal flip
            // followed by the rotation chosen below.
            boolean flipped = orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                    || orientation == ExifInterface.ORIENTATION_TRANSPOSE
                    || orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL
                    || orientation == ExifInterface.ORIENTATION_TRANSVERSE;
            if (flipped) {
                matrix.postScale(-1f, 1f);
            }
            int angle;
            // Paired with the flip above: TRANSVERSE flips and then turns 90, TRANSPOSE flips and
            // then turns 270, and FLIP_VERTICAL flips and then turns 180, which together amount to
            // a vertical mirror.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    angle = 270;
                    break;
                default:
                    angle = 0;
                    break;
            }
            // The flip is applied first and the rotation after it (post order); with NORMAL or a
            // missing tag the angle is 0 and the matrix stays identity.
            matrix.postRotate(angle);
            // Skipping the copy for identity avoids allocating a second full-size bitmap for
            // images that are already upright.
            if (!matrix.isIdentity()) {
                Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // createBitmap can hand back the same object, so source is recycled only when a
                // new bitmap was made.
                if (rotated != source) {
                    source.recycle();
                    source = rotated;
                }
            }
            logStage("normalize_exif", stageStart, profile);
            token.throwIfCancelled();
            // Stage 1 is reported at full progress once the decode and orientation work is done.
            reportProgress(listener, 1, 1f);
            token.throwIfCancelled();

            String pipelineJson = request.first;
            stage = "enhance";
            stageStart = SystemClock.elapsedRealtime();
            // With a reusable runtime, its open handle is used and pipelineJson is not passed;
            // without one, the JSON is passed as UTF-8 bytes, or null if absent.
            NativeRuntime reuseRuntime = request.third;
            if (reuseRuntime != null) {
                PhotoProcessor.ensureWorkerThread();
                MoycvNative.requirePhotoRuntime(MoycvNative.runtimeCapabilities());
                // Holding the runtime's lock covers both the open check and the handle use, so
                // calls that share this runtime do not use its handle at the same time.
                synchronized (reuseRuntime) {
                    reuseRuntime.ensureOpen();
                    result = MoycvNative.enhanceRuntime(source, reuseRuntime.handle);
                }
            } else {
                result = MoycvNative.enhance(
                        source,
                        pipelineJson == null ? null : pipelineJson.getBytes(StandardCharsets.UTF_8)
                );
            }
            logStage("native_enhance", stageStart, profile);
            token.throwIfCancelled();
            reportProgress(listener, 2, 0.8f);
            token.throwIfCancelled();

            stage = "encode";
            stageStart = SystemClock.elapsedRealtime();
            // Encoding uses a fixed JPEG quality of 95, which is the same value written into the
            // timing log below.
            try (FileOutputStream out = new FileOutputStream(output)) {
                if (!result.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new IOException("JPEG encoder failed");
                }
                logStage("encode_jpeg", stageStart, profile);
                // The stage is updated before the sync, so a failed fsync is reported as
                // sync_close instead of encode.
                stage = "sync_close";
                stageStart = SystemClock.elapsedRealtime();
                // Syncing before the stream closes means the bytes are on disk before
                // ExifInterface reopens the file to rewrite its tags.
                out.getFD().sync();
            }
            logStage("sync_close", stageStart, profile);
            token.throwIfCancelled();

            stage = "exif_write";
            stageStart = SystemClock.elapsedRealtime();
            ExifInterface output_exif = new ExifInterface(output.getAbsolutePath());
            // Only these tags are carried over, and only when the source has them; all other
            // source metadata is dropped.
            for (String tag : new String[]{"DateTime", "DateTimeOriginal", "Make", "Model", "ExposureTime", "FNumber", "FocalLength"}) {
                String value = exif.getAttribute(tag);
                if (value != null) {
                    output_exif.setAttribute(tag, value);
                }
            }
            // The pixels were already turned upright above, so orientation is reset to normal to
            // stop viewers from rotating them a second time.
            output_exif.setAttribute("Orientation", "1");
            // Dimensions come from the enhanced bitmap, which can differ from the input size after
            // rotation or native processing.
            output_exif.setAttribute("ImageWidth", String.valueOf(result.getWidth()));
            output_exif.setAttribute("ImageLength", String.valueOf(result.getHeight()));
            output_exif.setAttribute("PixelXDimension", String.valueOf(result.getWidth()));
            output_exif.setAttribute("PixelYDimension", String.valueOf(result.getHeight()));
            output_exif.saveAttributes();
            logStage("write_exif", stageStart, profile);
            logStage("total", pipelineStart, profile);
            success = true;
            // success is set before the timing log, so a logging failure cannot turn a finished
            // task into a reported failure.
            int[] sizes = new int[]{result.getWidth(), result.getHeight()};
            String timing = "photo_timing taskId=" + taskId + ", threadId=" + Thread.currentThread().getId()
                    + ", inputWidth=" + options.outWidth + ", inputHeight=" + options.outHeight
                    + ", outputWidth=" + result.getWidth() + ", outputHeight=" + result.getHeight()
                    + ", inputBytes=" + input.length() + ", outputBytes=" + output.length() + ", jpegQuality=95";
            try {
                MediaLog.log("CRPMedia", timing);
            } catch (RuntimeException ignored) {
                // Logging failures must not fail the task
            }
            return sizes;
        } finally {
            // The bitmaps are recycled on every path, including exceptions and cancellation,
            // because bitmap pixel memory can be large.
            if (result != null) {
                result.recycle();
            }
            if (source != null) {
                source.recycle();
            }
            // Uses taskStart, so elapsedMs also covers the profiling lookup; lastStage shows where
            // a failed task stopped.
            String summary = "photo_timing taskId=" + taskId + ", threadId=" + Thread.currentThread().getId()
                    + ", stage=total, elapsedMs=" + (SystemClock.elapsedRealtime() - taskStart)
                    + ", success=" + success + ", lastStage=" + stage;
            try {
                MediaLog.log("CRPMedia", summary);
            } catch (RuntimeException ignored) {
                // Logging failures must not fail the task
            }
        }
    }

    /**
     * Logs time elapsed since stageStart for the named stage, and only when profiling is enabled;
     * otherwise it does nothing.
     */
    public static void logStage(String stage, long stageStart, boolean profile) {
        if (profile) {
            Log.i("CRPMedia", "photo pipeline: stage=" + stage
                    + " elapsedMs=" + (SystemClock.elapsedRealtime() - stageStart));
        }
    }

    public static void reportProgress(
            ProgressListener listener,
            int stage,
            float progress
    ) {
        try {
            // Keeps progress within 0..1; for example, 1.3 becomes 1 and -0.2 becomes 0.
            float clampedProgress = Math.max(0f, Math.min(1f, progress));
            // Only stages 1 and 2 are logged, as ANALYSIS and RENDER; any runtime error here is
            // logged as a warning and not rethrown.
            if (stage == 1 || stage == 2) {
                AppLog.logDebug("AwImageEnhanceTask", "photo_stage stage="
                        + (stage != 1 ? stage != 2 ? stage != 3 ? "null" : "COMPLETE" : "RENDER" : "ANALYSIS")
                        + ", backend=CPU");
            }
        } catch (RuntimeException e) {
            Log.w("CRPMedia", "Progress listener failed", e);
        }
    }
}

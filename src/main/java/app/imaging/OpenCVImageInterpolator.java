package app.imaging;

import app.db.dao.CalendarTtsHelper;

import app.glasses.device.BoundedCache;

import app.log.AppLog;

import lut.FtpSettings;

import lut.ViewAnimator;

import app.interpolation.InterpolationResult;

import json.JsonUtils;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * OpenCV-based Image Interpolator
 * <p>
 * Features: Accepts source and target file paths, resizes the image towards the target size, optionally applies a LUT pipeline, saves result to target path
 */
public final class OpenCVImageInterpolator {

    private static final String TAG = "OpenCVImageInterpolator";
    public static final AtomicLong TIMING_ID = new AtomicLong();
    
    // Interpolation engine
    public final BoundedCache interpolator;
    
    // LUT package and LUT pipeline
    public volatile CalendarTtsHelper lut;
    public final FtpSettings lutPipeline;

    /**
     * Builds the interpolation engine and the LUT pipeline once per instance; `lut` starts null,
     * so LUT output stays off until a caller assigns it.
     */
    public OpenCVImageInterpolator() {
        JsonUtils.init();
        this.interpolator = new BoundedCache(3);

        this.lutPipeline = new FtpSettings(2);
        Log.i(TAG, "OpenCVImageInterpolator initialized");
    }

    /**
     * OpenCV chooses the encoder from the file extension of `filePath`. The quality pair (98 on a
     * 0–100 scale) only affects JPEG output. Returns false when encoding or writing fails, and
     * does not throw for that case.
     */
    public static boolean writeImage(Mat mat, String filePath) {
        List<Integer> params = new ArrayList<>();
        params.add(Imgcodecs.IMWRITE_JPEG_QUALITY);
        params.add(98);
        return Imgcodecs.imwrite(filePath, mat, new MatOfInt(params.stream().mapToInt(Integer::intValue).toArray()));
    }

    /**
     * Single image processing method
     * 
     * @param sourcePath source file path
     * @param targetPath target file path
     * @param targetWidth target width
     * @param targetHeight target height
     * @param useLut whether the LUT pipeline may be applied after interpolation
     * @param exactForBk whether the output must match the target size exactly
     * @param allowFallback passed on to the non-exact interpolation
     * @return int 0 means success, -1 means failure
     */
    public final int interpolateFile(String sourcePath, String targetPath, int targetWidth, int targetHeight, boolean useLut, boolean exactForBk, boolean allowFallback) {
        // Baseline for every stage timing. `elapsedRealtime` is monotonic, so wall-clock changes
        // cannot skew the durations.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The shared counter gives each call a distinct id, so concurrent calls can be told apart
        // in the timing line written by `finally`.
        long timingId = TIMING_ID.incrementAndGet();
        // A stage duration stays -1 until that stage runs. For example, an unreadable source
        // returns early and logs decodeMs set but resizeMs=-1 and encodeWriteMs=-1.
        long decodeMs = -1L;
        long resizeMs = -1L;
        long encodeWriteMs = -1L;
        Mat srcMat = null;
        Mat interpMat = null;
        Mat outMat = null;
        // Whether interpMat / outMat were created here and must be released
        boolean interpOwned = false;
        boolean lutOwned = false;
        boolean success = false;
        try {
            // On an unreadable or missing file, `imread` returns an empty Mat rather than
            // throwing, hence the `empty()` check instead of a null check.
            srcMat = Imgcodecs.imread(sourcePath);
            decodeMs = SystemClock.elapsedRealtime() - elapsedRealtime;
            if (srcMat.empty()) {
                Log.e(TAG, "Failed to read image: " + sourcePath);
                return -1;
            }
            int srcWidth = srcMat.cols();
            int srcHeight = srcMat.rows();
            long resizeStartMs = SystemClock.elapsedRealtime();
            // `exactForBk` selects `exactInterpolate`. Otherwise `linearInterpolate` runs with
            // `false` and the caller's `allowFallback`. Either way the result says whether a new
            // Mat was produced.
            InterpolationResult doInterpolate = !exactForBk ? interpolator.linearInterpolate(srcMat, targetWidth, targetHeight, false, allowFallback) : interpolator.exactInterpolate(srcMat, targetWidth, targetHeight);
            resizeMs = SystemClock.elapsedRealtime() - resizeStartMs;
            // When no interpolation happened, `interpMat` aliases `srcMat` and stays unowned, so
            // the shared Mat is released only once, through `srcMat`.
            if (doInterpolate.interpolated) {
                interpMat = doInterpolate.mat;
                interpOwned = true;
                Log.i(TAG, String.format("Interpolation completed: %dx%d -> %dx%d, scale=%.2f", srcWidth, srcHeight, doInterpolate.width, doInterpolate.height, doInterpolate.scale));
            } else {
                interpMat = srcMat;
                Log.i(TAG, String.format("Interpolation skipped: image size %dx%d", srcWidth, srcHeight));
            }
            // In exact mode, any size other than the requested one aborts before encoding. For
            // example, a 1919x1080 result for a 1920x1080 target returns -1.
            if (exactForBk && (interpMat.cols() != targetWidth || interpMat.rows() != targetHeight)) {
                Log.e(TAG, String.format("BK exact interpolation size mismatch: actual=%dx%d, target=%dx%d", interpMat.cols(), interpMat.rows(), targetWidth, targetHeight));
                return -1;
            }
            // The LUT runs only when the caller allows it and a package has been set. A null `lut`
            // silently falls through to plain output.
            boolean lutApplied = useLut && lut != null;
            if (lutApplied) {
                // Preset to the interpolated image so any LUT failure below still writes a usable
                // result.
                outMat = interpMat;
                try {
                    ViewAnimator lutResult = lutPipeline.process(interpMat, lut);
                    Mat lutMat;
                    // A result counts as usable only if `started` is true and `interpolator` holds
                    // a Mat. In any other case `updateListener` carries the reason and the
                    // interpolated image is kept.
                    if (!lutResult.started || (lutMat = (Mat) lutResult.interpolator) == null) {
                        Log.w(TAG, "LUT pipeline failed, fallback to interpolated: " + ((String) lutResult.updateListener));
                    } else {
                        outMat = lutMat;
                        lutOwned = true;
                        Log.i(TAG, String.format("LUT pipeline: grade=%s, flags=%s, ms=%d", (String) lutResult.listener, lutResult.animators, Long.valueOf(lutResult.startDelay)));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "LUT pipeline exception, fallback to interpolated: " + e.getMessage());
                }
            } else {
                if (!useLut) {
                    Log.i(TAG, "LUT pipeline disabled by caller (interpolation-only mode)");
                }
                outMat = interpMat;
            }
            // The LUT output replaces `outMat`, so exact mode checks the size again before
            // writing.
            if (exactForBk && (outMat.cols() != targetWidth || outMat.rows() != targetHeight)) {
                Log.e(TAG, String.format("BK output size mismatch: actual=%dx%d, target=%dx%d", outMat.cols(), outMat.rows(), targetWidth, targetHeight));
                return -1;
            }
            long encodeStartMs = SystemClock.elapsedRealtime();
            boolean writeSuccess = writeImage(outMat, targetPath);
            encodeWriteMs = SystemClock.elapsedRealtime() - encodeStartMs;
            long totalMs = SystemClock.elapsedRealtime() - elapsedRealtime;
            if (!writeSuccess) {
                Log.e(TAG, "Failed to write image: " + targetPath);
                return -1;
            }
            Log.i(TAG, String.format("Processing finished: totalMs=%d, lutEnabled=%b, source=%s, target=%s", Long.valueOf(totalMs), Boolean.valueOf(lutApplied), sourcePath, targetPath));
            // Set only after a successful write, so every early return and exception reports
            // success=false in the timing line.
            success = true;
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "Error processing file: " + e.getMessage());
            e.printStackTrace();
            return -1;
        } finally {
            // `finally` runs on every return path, so the timing line is logged and native Mats
            // are freed even after early failures.
            String status = success ? "true" : "false";
            AppLog.logDebug(TAG, "photo_interpolation timingId=" + timingId + ", threadId=" + Thread.currentThread().getId() + ", decodeMs=" + decodeMs + ", resizeMs=" + resizeMs + ", encodeWriteMs=" + encodeWriteMs + ", elapsedMs=" + (SystemClock.elapsedRealtime() - elapsedRealtime) + ", targetWidth=" + targetWidth + ", targetHeight=" + targetHeight + ", exactForBk=" + exactForBk + ", success=" + status);
            // Releasing explicitly frees native memory at once instead of waiting for garbage
            // collection.
            if (srcMat != null) {
                srcMat.release();
            }
            if (interpOwned && interpMat != null) {
                interpMat.release();
            }
            // Guards against freeing the same Mat twice if the pipeline handed back `interpMat`
            // itself.
            if (lutOwned && outMat != null && outMat != interpMat) {
                outMat.release();
            }
        }
    }

    /**
     * Applies the LUT pipeline to the source image without interpolation.
     *
     * @return int 0 means success, -1 means failure
     */
    public final int processLutOnly(String source, String target) {
        // Both Mats are released in `finally`, and `output` is set only once the pipeline yields a
        // Mat.
        Mat input = null;
        Mat output = null;
        try {
            long started = System.currentTimeMillis();
            // The image is read before `lut` is checked, so a bad source path is reported ahead of
            // a missing LUT package.
            input = Imgcodecs.imread(source);
            if (input.empty()) {
                Log.e(TAG, "LutOnly: failed to read image: " + source);
                return -1;
            }
            if (lut == null) {
                Log.e(TAG, "LutOnly: LUT disabled or package is null");
                return -1;
            }
            Log.i(TAG, String.format("LutOnly: processing without interpolation, size=%dx%d", input.cols(), input.rows()));
            ViewAnimator result = lutPipeline.process(input, lut);
            // The assignment inside the condition captures the pipeline's Mat so `finally` can
            // release it even on a failed path.
            if (!result.started || (output = (Mat) result.interpolator) == null) {
                Log.w(TAG, "LutOnly: pipeline failed: " + ((String) result.updateListener));
                return -1;
            }
            Log.i(TAG, String.format("LutOnly: grade=%s, flags=%s, ms=%d", (String) result.listener, result.animators, Long.valueOf(result.startDelay)));
            // Writes the LUT output unchanged, with the same JPEG quality as the interpolating
            // path; no resize occurs here.
            boolean written = writeImage(output, target);
            long totalMs = System.currentTimeMillis() - started;
            if (!written) {
                Log.e(TAG, "LutOnly: failed to write: " + target);
                return -1;
            }
            Log.i(TAG, String.format("LutOnly: finished totalMs=%d, source=%s, target=%s", Long.valueOf(totalMs), source, target));
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "LutOnly: error: " + e.getMessage());
            e.printStackTrace();
            return -1;
        } finally {
            if (input != null) {
                input.release();
            }
            if (output != null) {
                output.release();
            }
        }
    }
}

/*
 * Decides, for each photo and the device's camera configuration, whether an OpenCV interpolator
 * should upscale it, apply a LUT, or both, and writes the result beside the source under an image_
 * prefix. processImage is the main path: it filters by name and type and picks a target size
 * through resolveFixedTargetSize (camera matched) or resolveDetectedTargetSize and
 * resolveDefaultTargetSize (not matched). It then runs processWithOpenCv into an "image"
 * subdirectory, copies the result to a temp file, moves it to the output and notifies listeners.
 * buildInterpolationPlan and prepareAwInterpolatedImage form a separate path that writes a
 * temporary AW file in an "aw" subdirectory. Calls share inFlightTasks (guarded by
 * ImageStampCache.writeLock), the listeners map, the lutInitialized flag and the interpolator's
 * lut field, which initLutPackage sets.
 */
package com.dravelio.glasses.home.media.utils;

import app.binding.DeviceCache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;


import app.db.dao.CalendarTtsHelper;
import app.firmware.ota.ImageFileChecker;
import app.glasses.device.BoundedCache;
import app.imaging.OpenCVImageInterpolator;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.util.AppUtils;
import auth.NamedThreadFactory;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.home.media.CacheStamp;
import com.dravelio.glasses.home.media.ImageStampCache;
import app.reminder.StateNames;
import lut.AuthExecutor;
import lut.LutHelper;
import json.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;
import org.opencv.core.Size;

import static firmware.FirmwareTypes.isSpecialFirmware;

/**
 * 图片插值辅助类：按设备相机配置决定插值目标尺寸以及是否启用 LUT。
 */
public abstract class ImageInterpolationHelper {

    // 默认 LUT 包注入是否已执行。
    public static volatile boolean lutInitialized = false;

    // 防抖：记录正在进行插值的文件，避免并发重复触发。
    public static final HashMap<String, CacheStamp> inFlightTasks = new HashMap<>();

    // 成功或失败通知监听器。
    public static final ConcurrentHashMap<String, CommitCallback> listeners = new ConcurrentHashMap<>();

    // 单线程调度执行器。
    public static final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(10));

    /**
     * 按照插值计划生成 AW 插值图片；无需插值时返回原图，失败时返回 null。
     */
    public static File prepareAwInterpolatedImage(Context context, File sourceFile, EnhanceOptions options) {
        // A null return means failure, and returning the source itself means no work was needed,
        // so callers can tell the two cases apart.
        if (context == null || !options.enabled) {
            return sourceFile;
        }
        // The AW output goes in an "aw" subdirectory beside the source; a null directory means it
        // could not be created and counts as failure.
        File awDir = JsonUtils.getOrCreateSubdir(sourceFile, "aw");
        if (awDir == null) {
            return null;
        }
        // A stale output is removed first so that the later existence and length check cannot pass
        // on a file left by an earlier run; if it cannot be deleted, the method gives up.
        File targetFile = new File(awDir, AW_TMP_IMG_PREFIX + sourceFile.getName());
        if (targetFile.exists() && !targetFile.delete()) {
            return null;
        }
        try {
            OpenCVImageInterpolator interpolator = AppUtils.getInterpolatorInstance();
            if (interpolator == null) {
                return null;
            }
            String inputPath = sourceFile.getAbsolutePath();
            int targetWidth = options.width;
            int targetHeight = options.height;
            boolean forceInterpolation = options.forced;
            boolean needsInterpolation = false;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds only the header dimensions are read and no pixels are
            // allocated; an unreadable image leaves outWidth or outHeight at zero or below, so
            // needsInterpolation stays false and the source is returned.
            BitmapFactory.decodeFile(inputPath, bounds);
            // Forced plans skip the pixel limit; otherwise a 4000x3000 image (12,000,000 pixels)
            // is not below a 12,000,000 threshold and is left as is.
            if (bounds.outWidth > 0 && bounds.outHeight > 0
                    && (forceInterpolation
                    || (long) bounds.outWidth * bounds.outHeight < getPixelThreshold())) {
                Size scaledSize = BoundedCache.computeTargetSize(bounds.outWidth, bounds.outHeight,
                        targetWidth, targetHeight, false);
                // The scale is the larger of the two axis ratios after the computed size is
                // truncated to ints; for example, a 2000x1500 source scaled toward 4032x3024 gives
                // max(2.016, 2.016) = 2.016.
                double minimalScale = Math.max((double) (int) scaledSize.width / bounds.outWidth,
                        (double) (int) scaledSize.height / bounds.outHeight);
                // The same test as isInterpolationNeeded, except that the plan's forced flag
                // stands where isInterpolationNeeded uses size.detected.
                needsInterpolation = BoundedCache.shouldInterpolate(bounds.outWidth, minimalScale,
                        forceInterpolation, bounds.outHeight, targetWidth, targetHeight);
            }
            if (!needsInterpolation) {
                return sourceFile;
            }
            int interpolationResult;
            // The flag sets mirror the camera-matched and unmatched calls in processWithOpenCv,
            // except that the fifth argument, which processWithOpenCv fills from its LUT check, is
            // false in both branches.
            if (options.exact) {
                interpolationResult = interpolator.interpolateFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath(),
                        options.width, options.height, false, true, false);
            } else {
                interpolationResult = interpolator.interpolateFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath(),
                        options.width, options.height, false, false, options.forced);
            }
            // Success needs a zero result code and a non-empty regular file at the target path.
            if (interpolationResult == 0 && targetFile.isFile() && targetFile.length() > 0) {
                AppLog.logDebug(TAG, "AW interpolation ready: source=" + sourceFile.getAbsolutePath()
                        + ", input=" + targetFile.getAbsolutePath());
                return targetFile;
            }
        } catch (Exception | LinkageError | OutOfMemoryError exception) {
            AppLog.logError(TAG, "AW interpolation failed: " + sourceFile.getAbsolutePath()
                    + ", " + exception.getMessage());
        }
        // Every failure that reaches this point removes any partial output before returning null.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        return null;
    }

    /**
     * 处理单张图片：生成 image_ 前缀的插值文件并通知监听器。
     * 已是插值产物或不需要插值的图片直接跳过。
     */
    public static void processImage(Context context, File sourceFile) {
        // Missing files, non-images and names this helper produced or excludes are skipped, so
        // image_ outputs are never fed back in as inputs.
        if (sourceFile == null || !sourceFile.exists()
                || !ImageFileChecker.isImageFile(sourceFile)
                || isExcludedFile(sourceFile)) {
            return;
        }
        // Unmatched camera: with a detected target size the file proceeds only if interpolation is
        // needed; without one it proceeds only when AW interpolation applies and the image is
        // below the pixel threshold.
        boolean cameraMatched = DeviceCache.isCameraValueMatched();
        if (!cameraMatched) {
            TargetSize detectedSize = resolveDetectedTargetSize(sourceFile.getAbsolutePath());
            if (detectedSize != null) {
                OpenCVImageInterpolator interpolator = AppUtils.getInterpolatorInstance();
                if (interpolator == null || !isInterpolationNeeded(sourceFile.getAbsolutePath(), detectedSize, interpolator)) {
                    return;
                }
            } else if (!needsAwInterpolation() || !isSmallImage(sourceFile)) {
                return;
            }
        }
        if (cameraMatched) {
            initLutPackage(context);
            // 仅模式 2、3 继续：有目标尺寸时 LUT 可用或需要插值才处理；无目标尺寸时仅在 LUT 可用时处理。
            int mode = DeviceCache.getDeviceModelKind();
            // Every other model kind returns here without producing output.
            if (mode != 3 && mode != 2) {
                return;
            }
            TargetSize targetSize = resolveFixedTargetSize(sourceFile.getAbsolutePath());
            // Mode 2 takes the sized path only when targetSize.detected is set. Otherwise it falls to the
            // LUT-only check below.
            if (targetSize != null && (mode != 2 || targetSize.detected)) {
                OpenCVImageInterpolator interpolator = AppUtils.getInterpolatorInstance();
                boolean lutReady = false;
                // The LUT is only probed while AuthExecutor is not running; an exception during
                // the probe leaves lutReady false.
                if (!AuthExecutor.isRunning()) {
                    try {
                        OpenCVImageInterpolator lutInterpolator = AppUtils.getInterpolatorInstance();
                        lutReady = lutInterpolator != null && lutInterpolator.lut != null;
                    } catch (Exception ignore) {
                    }
                }
                // With a LUT loaded, the file is processed even when no resize is needed, and
                // processWithOpenCv then applies the LUT only.
                if (!lutReady && (interpolator == null
                        || !isInterpolationNeeded(sourceFile.getAbsolutePath(), targetSize, interpolator))) {
                    return;
                }
            } else {
                // This LUT-only route needs AuthExecutor idle and a loaded LUT; otherwise there is
                // nothing to do.
                if (AuthExecutor.isRunning()) {
                    return;
                }
                try {
                    OpenCVImageInterpolator interpolator = AppUtils.getInterpolatorInstance();
                    if (interpolator == null || interpolator.lut == null) {
                        return;
                    }
                } catch (Exception ignore) {
                    return;
                }
            }
        }
        String inputPath = sourceFile.getAbsolutePath();
        // The output sits beside the source, so /dcim/a.jpg becomes /dcim/image_a.jpg; because
        // image_ names are excluded, the output is not picked up again.
        String outputPath = sourceFile.getParent() + File.separator + PREFIX + sourceFile.getName();
        File outputFile = new File(outputPath);
        // 已有插值文件：直接提交并通知，释放防抖标记。
        if (outputFile.exists()) {
            // The output already exists, so the gallery commit and the listener notification are
            // repeated; both the notification and the marker removal happen only while
            // ImageStampCache still reports that the input needs a refresh.
            ImageInterpolationGalleryCommitter.commitIfPending(context, inputPath, outputPath);
            synchronized (ImageStampCache.writeLock) {
                if (ImageStampCache.needsRefresh(inputPath)) {
                    notifySuccess(inputPath, outputPath);
                }
            }
            synchronized (ImageStampCache.writeLock) {
                if (ImageStampCache.needsRefresh(inputPath)) {
                    inFlightTasks.remove(inputPath);
                }
            }
            return;
        }
        // The stamp is taken before the lock and stored as this call's in-flight token; the
        // finally block removes the entry only while it still maps to this same stamp, so a later
        // call's marker is not cleared.
        CacheStamp cacheStamp = ImageStampCache.stampFor(inputPath);
        // 防抖：判断插值任务是否正在进行，避免重复提交同一输入文件。
        synchronized (ImageStampCache.writeLock) {
            // A stamp that is no longer up to date, or a live task for the same path, makes this
            // call back off instead of running a second interpolation.
            if (!cacheStamp.isUpToDate() || isTaskInProgress(sourceFile)) {
                AppLog.logDebug(TAG, "跳过并发插值: " + sourceFile.getName());
                return;
            }
            inFlightTasks.put(inputPath, cacheStamp);// 标记任务开始。
        }
        // For an unmatched camera the LUT is injected only after the duplicate check, so a skipped
        // call does not trigger loading.
        if (!cameraMatched) {
            initLutPackage(context);
        }
        try {
            // 获取插值临时目录。
            File tmpDir = JsonUtils.getOrCreateSubdir(sourceFile, "image");
            if (tmpDir == null) {
                notifyFailure(inputPath, outputPath, "创建插值临时目录失败");
                return;
            }
            // 先生成插值临时文件。
            File firstPassFile = new File(tmpDir, "interp_" + sourceFile.getName());
            if (firstPassFile.exists()) {
                firstPassFile.delete();
            }
            // processWithOpenCv resolves the target size again by itself and returns -1 when it
            // has nothing to do, which ends up here as a failure notification.
            int interpolationResult = processWithOpenCv(inputPath, firstPassFile.getAbsolutePath());
            if (interpolationResult != 0 || !firstPassFile.exists() || firstPassFile.length() <= 0) {
                if (firstPassFile.exists()) {
                    firstPassFile.delete();
                }
                notifyFailure(inputPath, outputPath, "插值失败，code=" + interpolationResult);
                return;
            }
            // 复制到临时文件后再移动到输出路径。
            File tmpFile = JsonUtils.createTempFile(sourceFile, "image", TMP_IMG_PREFIX + sourceFile.getName());
            if (tmpFile == null) {
                notifyFailure(inputPath, outputPath, "创建插值临时文件失败");
                return;
            }
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            copyFile(firstPassFile, tmpFile);
            boolean committed;
            // The move happens under writeLock and only while the input still needs a refresh;
            // otherwise the output is not written and failure is reported.
            synchronized (ImageStampCache.writeLock) {
                committed = ImageStampCache.needsRefresh(inputPath)
                        && FileMover.move(tmpFile, outputFile);
            }
            if (!committed) {
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                notifyFailure(inputPath, outputPath, "移动插值文件失败");
                return;
            }
            // 清理插值临时文件和可能残留的临时文件。
            firstPassFile.delete();
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            // The gallery commit comes after the move so that it sees the final output file.
            ImageInterpolationGalleryCommitter.commitIfPending(context, inputPath, outputPath);
            synchronized (ImageStampCache.writeLock) {
                if (ImageStampCache.needsRefresh(inputPath)) {
                    notifySuccess(inputPath, outputPath);
                }
            }
        } catch (Exception exception) {
            AppLog.logError(TAG, "图片插值流程异常: " + sourceFile.getName()
                    + ", error=" + exception.getMessage());
            exception.printStackTrace();
            notifyFailure(inputPath, outputPath, exception.getMessage());
        } finally {
            synchronized (ImageStampCache.writeLock) {
                inFlightTasks.remove(inputPath, cacheStamp);// 任务结束，去掉标记。
            }
        }
    }

    /**
     * 判断目标图片像素是否小于插值阈值（相机匹配或无法读取尺寸时视为是）。
     */
    public static boolean isSmallImage(File imageFile) {
        // A matched camera counts as small without reading the file, so the pixel limit never
        // blocks that path.
        if (DeviceCache.isCameraValueMatched()) {
            return true;
        }
        long totalPixel = -1;
        if (imageFile != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                totalPixel = (long) options.outWidth * options.outHeight;
            }
        }
        // An unreadable or null file is treated as small; for example, a 3000x2000 image
        // (6,000,000 pixels) is small against a 12,000,000 threshold.
        if (totalPixel <= 0) {
            return true;
        }
        return totalPixel < getPixelThreshold();
    }

    /**
     * 判断文件是否为插值产物、raw、灵感图或编辑后的图片等无需插值的文件。
     */
    public static boolean isExcludedFile(File file) {
        // Null is not excluded; callers check existence separately.
        if (file == null) {
            return false;
        }
        String fileName = file.getName();
        // Taking getName of the name again strips any path separators before the prefix checks.
        String name = fileName == null ? null : new File(fileName).getName();
        if (isInterpolatedName(name)                           // 插值产物 aw_image_ / image_
                || (name != null && name.startsWith(RAW_PREFIX))   // raw_image_ 文件
                || (name != null && name.startsWith(INSPIRATION_PREFIX)) // 灵感图
                || (name != null && (name.startsWith(PREFIX_OPTIMIZED) || name.startsWith(PREFIX_EDITED)))) { // 优化/编辑后的图片
            return true;
        }
        return false;
    }

    /**
     * 判断文件名是否为受支持的插值前缀。
     */
    public static boolean isInterpolatedName(String name) {
        // raw_image_ does not start with image_, so raw files are excluded through their own check
        // in isExcludedFile rather than here.
        return (name != null && name.startsWith(AW_PREFIX))
                || (name != null && name.startsWith(PREFIX));
    }

    /**
     * 删除插值来源文件。
     */
    public static void deleteSourceFile(String sourcePath) {
        try {
            File sourceFile = new File(sourcePath);
            // Only existing, non-excluded image files are deleted, so interpolated, raw,
            // inspiration, optimized and edited files are never removed here; failures are logged,
            // not thrown.
            if (sourceFile.exists() && ImageFileChecker.isImageFile(sourceFile)
                    && !isExcludedFile(sourceFile)) {
                boolean deleted = sourceFile.delete();
                AppLog.logDebug(TAG, "deleteSource" + (deleted ? "Success" : "Fail") + ": " + sourcePath);
            }
        } catch (Exception exception) {
            StateNames.logExceptionWithBuilder(exception, new StringBuilder("deleteSourceError: ").append(sourcePath).append(", "), TAG);
        }
    }

    /**
     * 判断当前是否需要完整 AW 插值流程。
     */
    public static boolean needsAwInterpolation() {
        // True for a 1200w camera or a "1300" camera value with a configured size; otherwise the
        // answer depends on the firmware type.
        if (DeviceCache.hasCamera1200w()
                || ("1300".equals(DeviceCache.getCameraValue()) && DeviceCache.getCameraSize() != null)) {
            return true;
        }
        return isSpecialFirmware(DeviceCache.getDeviceType());
    }

    /**
     * 构建插值计划，决定是否以及如何处理显示图片。
     */
    public static EnhanceOptions buildInterpolationPlan(File sourceFile) {
        // The shared DISABLED plan is returned for every case with nothing to do, including
        // exceptions.
        EnhanceOptions disabled = EnhanceOptions.DISABLED;
        if (!sourceFile.isFile()
                || !ImageFileChecker.isImageFile(sourceFile)
                || isExcludedFile(sourceFile)) {
            return disabled;
        }
        boolean cameraMatched = DeviceCache.isCameraValueMatched();
        // With no matched camera, no camera size, no portrait server size and no AW need, the
        // method returns before touching the interpolator.
        if (!cameraMatched
                && DeviceCache.getCameraSize() == null
                && DeviceCache.parseSizePair(SP_KEY_SERVER_PICTURE_DIFF_PORTRAIT) == null
                && !needsAwInterpolation()) {
            return disabled;
        }
        try {
            OpenCVImageInterpolator interpolator = AppUtils.getInterpolatorInstance();
            if (interpolator == null) {
                return disabled;
            }
            // Matched camera: the plan is exact; mode 2 also needs a detected size, the same rule
            // that processImage and processWithOpenCv apply.
            if (cameraMatched) {
                TargetSize size = resolveFixedTargetSize(sourceFile.getAbsolutePath());
                if (size != null && (DeviceCache.getDeviceModelKind() != 2 || size.detected)
                        && isInterpolationNeeded(sourceFile.getAbsolutePath(), size, interpolator)) {
                    return new EnhanceOptions(size.width, size.height, true, true, size.detected);
                }
                return disabled;
            }
            String deviceType = DeviceCache.getDeviceType();
            TargetSize size = resolveDetectedTargetSize(sourceFile.getAbsolutePath());
            // Unmatched and with no detected size, only small images on AW-capable devices fall
            // back to a default size; larger ones are left alone.
            if (size == null && (!isSmallImage(sourceFile) || !needsAwInterpolation())) {
                return disabled;
            }
            if (size == null) {
                size = resolveDefaultTargetSize(sourceFile.getAbsolutePath(), deviceType);
            }
            // The plan is enabled exactly when isInterpolationNeeded holds for the chosen size,
            // and size.detected is passed through as the last argument.
            return ((size.detected && !isInterpolationNeeded(sourceFile.getAbsolutePath(), size, interpolator))
                    || !isInterpolationNeeded(sourceFile.getAbsolutePath(), size, interpolator))
                    ? disabled
                    : new EnhanceOptions(size.width, size.height, true, false, size.detected);
        } catch (Exception | LinkageError | OutOfMemoryError exception) {
            AppLog.logError(TAG, "build AW interpolation plan failed: " + sourceFile.getAbsolutePath()
                    + ", " + exception.getMessage());
            return disabled;
        }
    }

    /**
     * 判断任务是否正在执行插值。
     */
    public static boolean isTaskInProgress(File file) {
        // A stamp that is no longer up to date does not count, so a changed file can be processed
        // again even if an old entry remains.
        synchronized (ImageStampCache.writeLock) {
            CacheStamp stamp = file == null ? null : inFlightTasks.get(file.getAbsolutePath());
            return stamp != null && stamp.isUpToDate();
        }
    }

    /**
     * 通知监听器插值成功。
     */
    public static void notifySuccess(String inputPath, String outputPath) {
        // The callbacks come from the concurrent map's live view; an exception from one listener
        // is logged and the rest are still called.
        for (CommitCallback callback : listeners.values()) {
            try {
                callback.onFailure(inputPath, outputPath);
            } catch (Exception exception) {
                StateNames.logExceptionWithBuilder(exception, new StringBuilder("通知监听器失败: "), TAG);
            }
        }
    }

    /**
     * 通知监听器插值失败。
     */
    public static void notifyFailure(String inputPath, String outputPath, String errorMessage) {
        // Listeners are told nothing when the input no longer needs a refresh.
        if (ImageStampCache.needsRefresh(inputPath)) {
            for (CommitCallback callback : listeners.values()) {
                try {
                    callback.onSuccess(inputPath, outputPath, errorMessage);
                } catch (Exception exception) {
                    StateNames.logExceptionWithBuilder(exception, new StringBuilder("通知监听器失败: "), TAG);
                }
            }
        }
    }

    /**
     * 复制文件内容到目标文件。
     */
    public static void copyFile(File src, File dst) throws IOException {
        // Try-with-resources closes both channels; FileOutputStream truncates an existing
        // destination before the channel transfer writes from position zero.
        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
            // 通过 FileChannel 传输文件内容
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
    }

    /**
     * 向 OpenCV 插值器注入默认 LUT 包；仅在相机未匹配时执行，且只尝试一次。
     */
    public static void initLutPackage(Context context) {
        // The fast path reads the volatile flag without locking; the flag is checked again inside
        // the synchronized block so that only one thread performs the injection.
        if (DeviceCache.isCameraValueMatched() || (lutInitialized || AuthExecutor.isRunning())) {
            return;
        }
        synchronized (ImageInterpolationHelper.class) {
            if (lutInitialized) {
                return;
            }
            try {
                OpenCVImageInterpolator interpolator = AppUtils.getInterpolatorInstance();
                if (interpolator != null) {
                    // The application context is passed, so the package lookup does not keep the
                    // caller's context alive.
                    CalendarTtsHelper pkg = LutHelper.getPackage(context.getApplicationContext());
                    if (pkg != null) {
                        interpolator.lut = pkg;
                        AppLog.logDebug(TAG, "LUT package injected: firmware="
                                + ((JSONObject) pkg.first).optString("firmware", "") + ", version=" + pkg.getVersion());
                    }
                }
            } catch (Exception exception) {
                AppLog.logError(TAG, "LUT injection failed: " + exception.getMessage());
            }
            // The flag is set even when no package was found or injection threw, so injection is
            // tried only once per process.
            lutInitialized = true;
        }
    }

    private static final String TAG = "ImageInterpolationHelper";

    // 插值文件的保存名前缀。
    private static final String PREFIX = "image_";

    // AW 插值图片的文件名前缀。
    static final String AW_PREFIX = "aw_image_";

    /** AW 插值临时文件名前缀。 */
    public static final String AW_TMP_IMG_PREFIX = ".tmp_aw_interp_";

    /** 插值临时文件名前缀。 */
    public static final String TMP_IMG_PREFIX = ".tmp_image_";

    // raw 源文件名前缀。
    private static final String RAW_PREFIX = "raw_image_";

    // 不参与插值的文件名前缀。
    private static final String INSPIRATION_PREFIX = "inspiration_";
    private static final String PREFIX_OPTIMIZED = "optimized-";
    private static final String PREFIX_EDITED = "edited_";

    // 服务器下发的竖向图片尺寸配置键。
    private static final String SP_KEY_SERVER_PICTURE_DIFF_PORTRAIT = "server_picture_diff_portrait";

    // 特殊固件的像素阈值。
    static final long PIXEL_THRESHOLD_FIVE = 32_000_000L;

    // 非特殊固件的默认像素阈值。
    static final long PIXEL_THRESHOLD_DEFAULT = 12_000_000L;

    /**
     * 判断是否需要进行插值。
     */
    public static boolean isInterpolationNeeded(String sourcePath, TargetSize size, OpenCVImageInterpolator interpolator) {
        // An unreadable image returns false, which every caller treats as no interpolation.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        // When size.detected is set, the pixel threshold is not checked.
        boolean belowThreshold = size.detected
                || (long) options.outWidth * options.outHeight < getPixelThreshold();
        if (!belowThreshold) {
            return false;
        }
        // The computed size is truncated to ints before the ratios are taken, matching the
        // calculation in prepareAwInterpolatedImage.
        Size targetSize = BoundedCache.computeTargetSize(options.outWidth, options.outHeight,
                size.width, size.height, false);
        double minimalScale = Math.max((double) (int) targetSize.width / options.outWidth,
                (double) (int) targetSize.height / options.outHeight);
        return BoundedCache.shouldInterpolate(options.outWidth, minimalScale, size.detected,
                options.outHeight, size.width, size.height);
    }

    /**
     * 读取按 EXIF 方向校正后的图片像素尺寸。
     */
    public static int[] readUprightPixelSize(String filePath) {
        // Returns {0, 0} when the image cannot be read or EXIF parsing throws; callers treat that
        // as an unknown orientation.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return new int[]{0, 0};
            }
            // A missing orientation tag defaults to ORIENTATION_NORMAL, so the raw dimensions are
            // kept.
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            // These four orientations turn the image a quarter turn, so the axes are swapped; a
            // 4000x3000 file tagged ROTATE_90 gives {3000, 4000}.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270
                    || orientation == ExifInterface.ORIENTATION_TRANSPOSE
                    || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                return new int[]{options.outHeight, options.outWidth};
            }
            return new int[]{options.outWidth, options.outHeight};
        } catch (Exception exception) {
            StateNames.logExceptionWithBuilder(exception, new StringBuilder("readUprightPixelSize failed: ").append(filePath).append(", "), TAG);
            return new int[]{0, 0};
        }
    }

    /**
     * 按图片方向从相机尺寸或服务器竖向尺寸配置解析目标尺寸，无有效配置时返回 null。
     */
    public static TargetSize resolveDetectedTargetSize(String rawFilePath) {
        int[] uprightSize = readUprightPixelSize(rawFilePath);
        int exifWidth = uprightSize[0];
        int exifHeight = uprightSize[1];
        // 横向图用相机尺寸，竖向图用服务器竖向尺寸配置。
        int[] targetSize = DeviceCache.getCameraSize();
        int[] serverSize = DeviceCache.parseSizePair("server_picture_diff_portrait");
        // Portrait (width less than height) uses the server portrait size, while landscape and
        // square images use the camera size; an unreadable image yields null.
        if (exifWidth > 0 && exifHeight > 0) {
            targetSize = exifWidth < exifHeight ? serverSize : targetSize;
        } else {
            targetSize = null;
        }
        // Only a pair of two positive values is accepted; the result is marked detected, for
        // example portrait 3000x4000 with a server size of 3024x4032 gives 3024x4032, portrait,
        // detected.
        if (targetSize != null && targetSize.length == 2
                && targetSize[0] > 0 && targetSize[1] > 0) {
            boolean targetPortrait = uprightSize[0] < uprightSize[1];
            return new TargetSize(targetSize[0], targetSize[1], targetPortrait, true);
        }
        return null;
    }

    /**
     * 相机匹配时解析目标尺寸：优先使用配置尺寸，模式 3 时按相机尺寸与图片方向回退。
     */
    public static TargetSize resolveFixedTargetSize(String rawFilePath) {
        // A detected size wins; the camera-size fallback below applies only to model kind 3 and is
        // marked not detected.
        TargetSize detectedSize = resolveDetectedTargetSize(rawFilePath);
        if (detectedSize != null) {
            return detectedSize;
        }
        if (DeviceCache.getDeviceModelKind() == 3) {
            int[] cameraSize = DeviceCache.getCameraSize();
            if (cameraSize != null) {
                int[] uprightSize = readUprightPixelSize(rawFilePath);
                int exifWidth = uprightSize[0];
                int exifHeight = uprightSize[1];
                // An unreadable image counts as landscape here; for portrait, a 4032x3024 camera
                // size becomes 3024x4032.
                if (exifWidth > 0 && exifHeight > 0 && exifWidth < exifHeight) {
                    // 竖向图交换宽高。
                    return new TargetSize(cameraSize[1], cameraSize[0], true, false);
                }
                return new TargetSize(cameraSize[0], cameraSize[1], false, false);
            }
        }
        return null;
    }

    /**
     * 相机未匹配时解析默认目标尺寸，竖向图按 0.56 比例缩小宽度。
     */
    public static TargetSize resolveDefaultTargetSize(String rawFilePath, String deviceType) {
        // For camera value "1300", a portrait image keeps the height and narrows the width: 4032
        // gives floor(2257.92) = 2257.
        if ("1300".equals(DeviceCache.getCameraValue())) {
            int[] cameraSize = DeviceCache.getCameraSize();
            if (cameraSize != null) {
                int[] uprightSize = readUprightPixelSize(rawFilePath);
                int exifWidth = uprightSize[0];
                int exifHeight = uprightSize[1];
                if (exifWidth > 0 && exifHeight > 0 && exifWidth < exifHeight) {
                    return new TargetSize((int) Math.floor(cameraSize[0] * 0.56), cameraSize[1], true, false);
                }
                return new TargetSize(cameraSize[0], cameraSize[1], false, false);
            }
        }
        // On special firmware the orientation comes from the photo-orientation preference, not
        // from the image.
        if (isSpecialFirmware(deviceType)) {
            if (PrefsHolder.prefs.preferences
                    .getBoolean("setting_photo_orientation_is_portrait", false)) {
                return new TargetSize(3696, 4928, true, false);
            }
            // Inside this branch isSpecialFirmware is true, so the sizes resolve to 6560x4928.
            int width = isSpecialFirmware(deviceType) ? 6560 : 4032;
            int height = isSpecialFirmware(deviceType) ? 4928 : 3024;
            return new TargetSize(width, height, false, false);
        }
        // The generic fallback is 4032x3024, or 2257x3024 for a portrait image.
        int[] uprightSize = readUprightPixelSize(rawFilePath);
        int exifWidth = uprightSize[0];
        int exifHeight = uprightSize[1];
        if (exifWidth > 0 && exifHeight > 0 && exifWidth < exifHeight) {
            return new TargetSize((int) Math.floor(4032 * 0.56), 3024, true, false);
        }
        return new TargetSize(4032, 3024, false, false);
    }

    /**
     * 返回当前设备对应的像素阈值。
     */
    public static long getPixelThreshold() {
        // With camera value "1300" and a camera size, the threshold is that size's pixel count;
        // for example, 4032x3024 gives 12,192,768.
        if ("1300".equals(DeviceCache.getCameraValue())) {
            int[] cameraSize = DeviceCache.getCameraSize();
            if (cameraSize != null) {
                return (long) cameraSize[0] * cameraSize[1];
            }
        }
        if (isSpecialFirmware(DeviceCache.getDeviceType())) {
            return PIXEL_THRESHOLD_FIVE;
        } else {
            return PIXEL_THRESHOLD_DEFAULT;
        }
    }

    /**
     * 使用 OpenCV 处理图片。
     */
    public static int processWithOpenCv(String inputPath, String outputPath) {
        // Returns -1 when there is no interpolator, nothing to do or an exception; otherwise it
        // returns the interpolator's own result code.
        try {
            OpenCVImageInterpolator interpolator = AppUtils.getInterpolatorInstance();
            if (interpolator == null) {
                AppLog.logError(TAG, "Failed to get OpenCV interpolator");
                return -1;
            }
            boolean enableLut = false;
            // 相机匹配：满足插值条件时插值（可带 LUT），否则 LUT 可用时只做 LUT。
            if (DeviceCache.isCameraValueMatched()) {
                TargetSize targetSize = resolveFixedTargetSize(inputPath);
                // The LUT counts as available only while AuthExecutor is not running; a probe
                // exception leaves it off.
                if (!AuthExecutor.isRunning()) {
                    try {
                        OpenCVImageInterpolator interpolator2 = AppUtils.getInterpolatorInstance();
                        if (interpolator2 != null && interpolator2.lut != null) {
                            enableLut = true;
                        }
                    } catch (Exception ignored) {
                    }
                }
                int mode = DeviceCache.getDeviceModelKind();
                // No target size, mode 2 without a detected size, or no need to resize all fall
                // back to applying the LUT alone, or to -1 when no LUT is loaded.
                if (targetSize == null
                        || (mode == 2 && !targetSize.detected)
                        || !isInterpolationNeeded(inputPath, targetSize, interpolator)) {
                    if (!enableLut) {
                        return -1;
                    }
                    return interpolator.processLutOnly(inputPath, outputPath);
                }
                AppLog.logDebug(TAG, "imageProcess chip=" + "BK"
                        + ", cameraValue=" + DeviceCache.getCameraValue()
                        + ", cameraPixels=" + PrefsHolder.prefs.preferences.getString("device_camera_pixels", "")
                        + ", targetSize=" + targetSize.width + "x" + targetSize.height
                        + ", mode=" + (mode == 1 ? "NOT_BK" : mode == 2 ? "LUT_ONLY" : mode == 3 ? "INTERPOLATE" : mode == 4 ? "INVALID_BK" : "null")
                        + ", lutAvailable=" + enableLut
                        + ", input=" + inputPath);
                // The camera-matched call sets the sixth flag, which the unmatched call below
                // leaves false.
                return interpolator.interpolateFile(inputPath, outputPath,
                        targetSize.width, targetSize.height, enableLut, true, false);
            }
            // Unmatched camera: a detected size is preferred, and the device defaults from
            // resolveDefaultTargetSize are used otherwise.
            String deviceType = DeviceCache.getDeviceType();
            TargetSize targetSize = resolveDetectedTargetSize(inputPath);
            if (targetSize == null) {
                targetSize = resolveDefaultTargetSize(inputPath, deviceType);
            }
            // Only when targetSize.detected is set is the need checked. Otherwise the file is
            // interpolated to the default size anyway.
            if (targetSize.detected && !isInterpolationNeeded(inputPath, targetSize, interpolator)) {
                return -1;
            }
            // 特殊固件（相机值非 1300）不启用 LUT，其余情况在 LUT 可用时启用。
            if (isSpecialFirmware(deviceType) && !"1300".equals(DeviceCache.getCameraValue())) {
                enableLut = false;
            } else if (!AuthExecutor.isRunning()) {
                try {
                    OpenCVImageInterpolator interpolator2 = AppUtils.getInterpolatorInstance();
                    enableLut = interpolator2 != null && interpolator2.lut != null;
                } catch (Exception ignored) {
                }
            }
            AppLog.logDebug(TAG, "processWithOpenCV targetSize=" + targetSize.width
                    + "x" + targetSize.height + ", portrait=" + targetSize.portrait
                    + ", firmwareType=" + deviceType
                    + ", forceExact=true, enableLut=" + enableLut + ", input=" + inputPath);
            // size.detected is passed as the last flag, the same value buildInterpolationPlan
            // stores in its plan.
            return interpolator.interpolateFile(inputPath, outputPath,
                    targetSize.width, targetSize.height, enableLut, false, targetSize.detected);
        } catch (Exception exception) {
            AppLog.logError(TAG, "OpenCV interpolation error: " + exception.getMessage());
            exception.printStackTrace();
            return -1;
        }
    }
}

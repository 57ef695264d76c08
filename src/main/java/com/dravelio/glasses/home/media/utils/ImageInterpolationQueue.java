/*
 * Accepts single images for interpolation and runs them one at a time on a shared single-thread
 * executor. enqueue rejects null inputs, devices that fail the support check, and files that are
 * missing, are not images, are excluded or are already in progress. Otherwise it captures the
 * file's current cache stamp and queues an InterpolationTask. A true result means only that the
 * task was queued, not that the image has been processed.
 */
package com.dravelio.glasses.home.media.utils;

import app.binding.DeviceCache;
import app.log.AppLog;
import app.firmware.ota.ImageFileChecker;

import android.content.Context;

import auth.NamedThreadFactory;

import com.dravelio.glasses.home.media.ImageStampCache;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

public abstract class ImageInterpolationQueue {

    /**
     * A single worker thread, so queued images are processed strictly in submission order and
     * never concurrently.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(11));

    /**
     * runnable becomes the task's completion callback and runnable2 the action run when
     * booleanSupplier returns false; the task constructor takes the two in the opposite order.
     */
    public static boolean enqueue(Context context, File file, Runnable runnable, BooleanSupplier booleanSupplier, Runnable runnable2) {
        if (context != null && file != null) {
            // Touches the helper's task map before the support check
            HashMap inFlightTasks = ImageInterpolationHelper.inFlightTasks;
            // Support passes when any of the three device-cache checks hits. Only when all three
            // miss does the answer fall to needsAwInterpolation, and a false there skips the
            // image.
            if (DeviceCache.isCameraValueMatched() || DeviceCache.getCameraSize() != null || DeviceCache.parseSizePair("server_picture_diff_portrait") != null ? false : !ImageInterpolationHelper.needsAwInterpolation()) {
                AppLog.logDebug("ImageInterpolationUtil", "当前设备不支持图片插值，跳过单图入队");
                return false;
            }
            // The queued task keeps the application context instead of the caller's context, since
            // it may run after the caller has gone.
            Context applicationContext = context.getApplicationContext();
            if (!file.exists() || !ImageFileChecker.isImageFile(file) || ImageInterpolationHelper.isExcludedFile(file) || ImageInterpolationHelper.isTaskInProgress(file)) {
                return false;
            }
            // The stamp is captured at enqueue time and carried into the task, which checks it
            // before running the completion callback.
            executor.execute(new InterpolationTask(ImageStampCache.stampFor(file.getPath()), booleanSupplier, runnable2, applicationContext, file, runnable));
            return true;
        }
        return false;
    }
}

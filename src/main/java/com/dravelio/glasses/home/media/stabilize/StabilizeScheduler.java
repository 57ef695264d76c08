/*
 * Singleton filter that decides which files from a device listing are queued for AVI enhancement.
 * enqueueFiles skips anything that is not a regular, supported, unprocessed AVI file, anything
 * named with an ff- output prefix, and anything StabilizeManager already has active or in
 * progress. It then records the path in pendingPaths under lock before calling
 * enqueueBkAviEnhance. A path whose enqueue is refused is removed again, so a later listing can
 * retry it.
 */
package com.dravelio.glasses.home.media.stabilize;

import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.glasses.home.media.utils.AviCoverLoader;

import app.log.AppLog;
import app.media3.MediaUtils;
import app.firmware.ota.ImageFileChecker;

import java.io.File;
import java.util.HashSet;

/**
 * 防抖任务调度器
 */
public final class StabilizeScheduler {

    public static final StabilizeScheduler instance = new StabilizeScheduler();

    public final Object lock = new Object();

    /**
     * Paths already handed to the manager; read and written only while holding lock.
     */
    public final HashSet<String> pendingPaths;

    public StabilizeScheduler() {
        this.pendingPaths = new HashSet<>();
    }

    public void enqueueFiles(PendingMediaFile mediaFile, File[] files) {
        // Nothing is done for a null file array, a null media file, or one for which isBkDevice is
        // false.
        if (mediaFile == null || !mediaFile.isBkDevice() || files == null) {
            return;
        }
        for (File file : files) {
            if (file != null && file.isFile()) {
                if (ImageFileChecker.isSupportedFile(file) && !MediaUtils.isProcessedName(file.getName())) {
                    String absolutePath = file.getAbsolutePath();
                    if (AviCoverLoader.isAviPath(absolutePath)) {
                        String name = file.getName();
                        if ((!name.startsWith("ff-enhanced-")) && (!name.startsWith("ff-unenhanced-")) && (!name.startsWith("ff-stabilized-"))) {

                            StabilizeManager manager = StabilizeManager.getInstance();
                            if (!manager.activeSources.contains(absolutePath) && !manager.isInProgress(absolutePath)) {
                                synchronized (this.lock) {
                                    // add returns false when the path is already pending, so a
                                    // duplicate from this or an earlier listing is skipped without
                                    // logging.
                                    if (!this.pendingPaths.add(absolutePath)) {
                                        continue;
                                    }
                                }
                                // Called without holding lock, so a slow enqueue does not block
                                // other callers of enqueueFiles.
                                boolean enqueued = manager.enqueueBkAviEnhance(absolutePath);

                                if (!enqueued) {
                                    synchronized (this.lock) {
                                        this.pendingPaths.remove(absolutePath);
                                    }
                                }
                                AppLog.logMessage("BK AVI enhance enqueue, path=" + file.getName() + ", enqueued=" + enqueued);
                            }
                        }
                    }
                }
            }
        }
    }
}

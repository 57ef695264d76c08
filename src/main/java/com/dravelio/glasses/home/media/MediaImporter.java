/*
 * Imports media files coming from pending downloads and publishes them to the device gallery.
 * filterImportable sorts the incoming files into two groups: photos ready for import are queued on
 * a single-thread executor, and every other non-null file with a path is handed back to the
 * caller. While that queued work runs, the LocalMediaScanController singleton is suspended.
 * importInBatches prepares the queued items in chunks, then publishes them and refreshes their
 * stamps in ImageStampCache. Failures are logged per item and do not stop the remaining work.
 */
package com.dravelio.glasses.home.media;

import android.os.SystemClock;

import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import media.download.DownloadHolder;
import app.firmware.ota.ImageFileChecker;
import app.ai.history.DelayedTask;
import app.log.AppLog;
import app.device.bk.PhotoBatchTask;
import auth.NamedThreadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MediaImporter {

    /**
     * A single-thread executor, so submitted import tasks run one at a time in the order they were
     * submitted.
     */
    public static final ExecutorService importExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(6));

    public static ArrayList<PendingMediaFile> filterImportable(List<PendingMediaFile> files) {
        ArrayList<PendingMediaItem> items = new ArrayList<>();
        ArrayList<PendingMediaFile> result = new ArrayList<>();
        for (PendingMediaFile file : files) {
            if (file == null) {
                continue;
            }
            // Null entries and empty paths are dropped from both the returned list and the import.
            if (file.getPath().isEmpty()) {
                continue;
            }
            File f = new File(file.getPath());
            // Non-images, files still being stabilized and legacy files go back to the caller, and
            // only the remaining images are imported here. Example: a video, an image and a null
            // give a result holding just the video, while the image is queued.
            if (!ImageFileChecker.isImageFile(f)
                    || MediaStabilizeUtils.isProcessing(f)
                    || MediaStabilizeUtils.isLegacy(f)) {
                result.add(file);
            } else {
                items.add(new PendingMediaItem(file));
            }
        }
        if (!items.isEmpty()) {
            long lastNewestAtMs = SystemClock.elapsedRealtime();
            LocalMediaScanController scanner = LocalMediaScanController.getInstance();
            // The suspend count and snapshot version are raised under the scanner's own lock
            // before the task is queued; if queueing fails, the catch below ends the suspension
            // again through endSuspend.
            synchronized (scanner) {
                scanner.suspendCount++;
                scanner.snapshotVersion += 1L;
            }
            try {
                importExecutor.execute(new DelayedTask(lastNewestAtMs, items, scanner));
            } catch (RuntimeException e) {
                scanner.endSuspend();
                ArrayList<String> importedPaths = new ArrayList<>();
                for (PendingMediaItem item : items) {
                    importedPaths.add(item.pending.getPath());
                }
                DownloadHolder.session.releasePendingFiles(importedPaths);
                AppLog.logError("ImportedPhotoBatch", "event=photo_submit_failed,error=" + e.getClass().getSimpleName());
            }
        }
        return result;
    }

    /**
     * Works in chunks of 20: 45 items give chunks 0–19, 20–39 and 40–44. A failing preparation,
     * publish or stamp update is logged and skipped, so the rest of the chunk and the later chunks
     * still run.
     */
    public static void importInBatches(ArrayList<PendingMediaItem> pending, PhotoBatchTask task) {
        for (int i = 0; i < pending.size(); i += 20) {
            ArrayList<PendingMediaItem> ready = new ArrayList<>();
            for (PendingMediaItem item : pending.subList(i, Math.min(i + 20, pending.size()))) {
                try {
                    if (PhotoBatchTask.prepareAndValidatePhoto(item)) {
                        ready.add(item);
                    }
                } catch (Exception error) {
                    PhotoBatchTask.logDeliveryFailure(error);
                }
            }
            if (!ready.isEmpty()) {
                try {
                    task.publishReadyPhotos(ready);
                } catch (Exception error) {
                    PhotoBatchTask.logDeliveryFailure(error);
                }
                // Stamp updates run for every ready item even when publishReadyPhotos threw. The
                // cast of task.target is inside the try, so a target of the wrong type is logged
                // once per item.
                for (PendingMediaItem item : ready) {
                    try {
                        MediaGalleryPublisher publisher = (MediaGalleryPublisher) task.target;
                        // Stamp updates for ready items run one at a time under
                        // ImageStampCache.stampLock.
                        synchronized (ImageStampCache.stampLock) {
                            ImageStampCache.runWithStamp(item.cacheKey, new DispatchRunnable(1, item, publisher));
                        }
                    } catch (Exception error) {
                        PhotoBatchTask.logDeliveryFailure(error);
                    }
                }
            }
        }
    }
}

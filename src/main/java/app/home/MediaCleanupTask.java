/*
 * Finishes a media import batch for the HomeViewModel held by the MediaBatchProcessor. It imports
 * the images with the pending file and queues the files for stabilization. It then acknowledges
 * the paths stored in ref with the download session, drops them from the view model's pending set,
 * releases them and requests a local rescan. Both kinds run the same steps; kind 0 only casts list
 * to ArrayList first.
 */
package app.home;

import app.background.MediaBatchProcessor;
import app.enhance.ImageEnhanceRouter;
import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.glasses.home.media.stabilize.StabilizeScheduler;
import media.download.DownloadHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaCleanupTask implements io.reactivex.rxjava3.functions.Action {
    public final int kind;
    public final MediaBatchProcessor owner;
    public final List list;
    public final PendingMediaFile pendingFile;
    public final File[] files;
    /**
     * Holds the list of paths to settle. It must be set before run is called, since run reads it
     * twice.
     */
    public final AtomicReference ref;

    public MediaCleanupTask(MediaBatchProcessor owner, List list, PendingMediaFile pendingMediaFile, File[] files, AtomicReference ref, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.list = list;
        this.pendingFile = pendingMediaFile;
        this.files = files;
        this.ref = ref;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MediaBatchProcessor processor = this.owner;
                HomeViewModel mediaScanner = (HomeViewModel) processor.target;
                ImageEnhanceRouter.importImages(mediaScanner.appContext, (ArrayList) this.list, this.pendingFile);
                StabilizeScheduler.instance.enqueueFiles(this.pendingFile, this.files);

                List paths = (List) this.ref.get();
                DownloadHolder.session.acknowledgePendingFiles(paths);
                // pendingPaths is changed under the view model's monitor, while acknowledgement
                // and release stay outside that lock.
                synchronized (mediaScanner) {
                    mediaScanner.pendingPaths.removeAll(paths);
                }
                DownloadHolder.session.releasePendingFiles((List) this.ref.get());
                // The rescan is requested last, after the paths have left the pending set.
                mediaScanner.requestLocalScan(true);
                return;
            }
            default: {
                MediaBatchProcessor processor2 = this.owner;
                HomeViewModel mediaScanner2 = (HomeViewModel) processor2.target;
                ImageEnhanceRouter.importImages(mediaScanner2.appContext, this.list, this.pendingFile);
                StabilizeScheduler.instance.enqueueFiles(this.pendingFile, this.files);

                List paths = (List) this.ref.get();
                DownloadHolder.session.acknowledgePendingFiles(paths);
                synchronized (mediaScanner2) {
                    mediaScanner2.pendingPaths.removeAll(paths);
                }
                DownloadHolder.session.releasePendingFiles((List) this.ref.get());
                mediaScanner2.requestLocalScan(true);
                return;
            }
        }
    }
}

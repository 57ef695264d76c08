/*
 * RxJava Action that finishes an import batch. It imports the source images through
 * ImageEnhanceRouter, queues the files for stabilization, acknowledges the file list held in
 * resultRef with the download session, drops those files from the view model's removedFiles, and
 * releases them. It then processes the files and rescans local media. Every kind value runs this
 * same sequence, and owner.target must be a MediaViewModel.
 */
package com.dravelio.glasses.home.media;

import media.download.DownloadHolder;
import app.enhance.ImageEnhanceRouter;
import io.reactivex.rxjava3.functions.Action;
import app.background.MediaBatchProcessor;

import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.home.media.stabilize.StabilizeScheduler;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaImportTask implements Action {
    public final int kind;
    public final MediaBatchProcessor owner;
    public final List sources;
    public final PendingMediaFile pendingFile;
    public final File[] files;
    /**
     * The list inside is read when run executes, not at construction, so a value set after the
     * task was built is the one used.
     */
    public final AtomicReference resultRef;

    public MediaImportTask(MediaBatchProcessor owner, List sources, PendingMediaFile pendingFile, File[] files, AtomicReference resultRef, int i) {
        this.kind = i;
        this.owner = owner;
        this.sources = sources;
        this.pendingFile = pendingFile;
        this.files = files;
        this.resultRef = resultRef;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MediaBatchProcessor owner = this.owner;
                MediaViewModel vm = (MediaViewModel) owner.target;
                ImageEnhanceRouter.importImages(vm.appContext, sources, pendingFile);
                StabilizeScheduler scheduler = StabilizeScheduler.instance;
                scheduler.enqueueFiles(pendingFile, files);
                AtomicReference resultRef = this.resultRef;
                // resultRef is read again for the release, so if it changes between the two reads,
                // the release gets the newer list.
                List deletedFiles = (List) resultRef.get();
                DownloadHolder.session.acknowledgePendingFiles(deletedFiles);
                // Holding the view model's monitor makes this removal exclusive with any other
                // code that locks the same view model.
                synchronized (vm) {
                    vm.removedFiles.removeAll(deletedFiles);
                }
                DownloadHolder.session.releasePendingFiles((List) resultRef.get());
                MediaViewModel.processMediaFiles(vm, files);
                // The rescan runs last, after the files have been processed and the removal list
                // trimmed.
                vm.scanLocalMedia(true);
                return;
            }
            default: {
                MediaBatchProcessor owner = this.owner;
                MediaViewModel vm = (MediaViewModel) owner.target;
                ImageEnhanceRouter.importImages(vm.appContext, sources, pendingFile);
                StabilizeScheduler scheduler = StabilizeScheduler.instance;
                scheduler.enqueueFiles(pendingFile, files);
                AtomicReference resultRef = this.resultRef;
                List deletedFiles = (List) resultRef.get();
                DownloadHolder.session.acknowledgePendingFiles(deletedFiles);
                synchronized (vm) {
                    vm.removedFiles.removeAll(deletedFiles);
                }
                DownloadHolder.session.releasePendingFiles((List) resultRef.get());
                MediaViewModel.processMediaFiles(vm, files);
                vm.scanLocalMedia(true);
            }
        }
    }
}

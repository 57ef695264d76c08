/*
 * A callback run after a media batch step. It removes the paths held in the shared AtomicReference
 * from the owning view model, processes the files and forces a rescan. The processor's owner must
 * be a MediaViewModel, and the list is read when accept runs, not at construction.
 */
package com.dravelio.glasses.home.media;

import app.background.MediaBatchProcessor;
import app.func.Callback;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class ScanResultConsumer implements Callback {

    public final int mode;

    public final MediaBatchProcessor processor;

    public final AtomicReference reference;

    public final File[] files;

    public ScanResultConsumer(MediaBatchProcessor mediaBatchProcessor, AtomicReference atomicReference, File[] fileArr, int i) {
        this.mode = i;
        this.processor = mediaBatchProcessor;
        this.reference = atomicReference;
        this.files = fileArr;
    }

    @Override
    public final void accept(Object obj) {
        final MediaBatchProcessor mediaBatchProcessor = this.processor;
        final AtomicReference atomicReference = this.reference;
        final File[] fileArr = this.files;
        // Both modes take the same steps, and the accepted object is not used.
        switch (this.mode) {
            case 0:
                List list = (List) atomicReference.get();
                MediaViewModel mediaViewModel = (MediaViewModel) mediaBatchProcessor.owner;
                mediaViewModel.removeItems(list);
                MediaViewModel.processMediaFiles(mediaViewModel, fileArr);
                // If a load is already running, this forced scan is deferred to a pending refresh.
                mediaViewModel.scanLocalMedia(true);
                return;
            default:
                List list2 = (List) atomicReference.get();
                MediaViewModel mediaViewModel2 = (MediaViewModel) mediaBatchProcessor.owner;
                mediaViewModel2.removeItems(list2);
                MediaViewModel.processMediaFiles(mediaViewModel2, fileArr);
                mediaViewModel2.scanLocalMedia(true);
                return;
        }
    }
}

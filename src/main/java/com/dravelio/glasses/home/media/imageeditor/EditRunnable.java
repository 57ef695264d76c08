/*
 * Renders the view model's current edit parameters on a worker thread with ImageEditor.applyEdits,
 * in one of two loops chosen by mode. Each pass reads fullVersion, renders, and posts to
 * editedImage only if fullVersion has not moved. It then re-checks fullVersion under the matching
 * lock (fullLock or previewLock) and either runs another pass or clears the queued flag. All
 * coordination goes through fields of ImageEditorViewModel: isCleared, the bitmaps, the version
 * counters, the queued flags and the locks.
 */
package com.dravelio.glasses.home.media.imageeditor;

import android.graphics.Bitmap;

import editing.EditParams;

/**
 * Mode 0 previews from previewBitmap; any other mode renders from originalBitmap. Both publish to
 * editedImage only while the edit version (fullVersion) is unchanged.
 */
public final class EditRunnable implements Runnable{
    /**
     * 0 selects the preview loop; any other value selects the full-render loop.
     */
    public final int mode;
    public final ImageEditorViewModel owner;

    public EditRunnable(ImageEditorViewModel viewModel, int mode) {
        this.mode = mode;
        owner = viewModel;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                previewWorker();
                break;
            default:
                saveWorker();
                break;
        }
    }

    /**
     * Publishes the render only if fullVersion did not change during it; a stale result is
     * recycled. Every early exit calls clearFullQueued.
     */
    private void saveWorker() {
        final ImageEditorViewModel viewModel = owner;
        while (true) {
            // Interruption and isCleared are checked before any bitmap is read, so a cancelled or
            // cleared owner exits without rendering.
            if (Thread.currentThread().isInterrupted()) {
                viewModel.clearFullQueued();
                return;
            }
            if (viewModel.isCleared) {
                viewModel.clearFullQueued();
                return;
            }

            Bitmap source = viewModel.originalBitmap;
            if (source == null) {
                viewModel.clearFullQueued();
                return;
            }
            // This value is compared again inside the fullLock block below to decide whether
            // another pass is needed.
            int epoch = viewModel.fullVersion.get();
            int requestHash = viewModel.fullVersion.get();
            EditParams trimmed = viewModel.state.snapshot();
            try {
                Bitmap saved =ImageEditor.applyEdits(source, trimmed);
                // The render can take long, so cancellation is checked again; an unused result is
                // recycled here because nothing else holds it.
                if (Thread.currentThread().isInterrupted()) {
                    saved.recycle();
                    viewModel.clearFullQueued();
                    return;
                }
                if (viewModel.isCleared) {
                    saved.recycle();
                    viewModel.clearFullQueued();
                    return;
                }
                // renderedVersion records that a full render for this version was published; the
                // preview loop reads it so it doesn't post over that result.
                if (requestHash == viewModel.fullVersion.get()) {
                    viewModel.renderedVersion.set(requestHash);
                    viewModel.editedImage.postValue(saved);
                } else {
                    saved.recycle();
                }
                // processing is reset whether the result was published or discarded as stale.
                viewModel.processing.postValue(false);
            } catch (Exception error) {
                viewModel.processing.postValue(false);
                viewModel.errorMessage.postValue(error.getMessage());
            }
            // The epoch check and clearing fullQueued happen together under fullLock. A request
            // that changed fullVersion during the pass causes another pass instead of being lost.
            synchronized (viewModel.fullLock) {
                if (epoch != viewModel.fullVersion.get()) {
                    continue;
                }
                viewModel.fullQueued = false;
            }
            return;
        }
    }

    private void previewWorker() {
        ImageEditorViewModel viewModel = owner;
        while (true) {
            if (Thread.currentThread().isInterrupted()) {
                viewModel.clearPreviewQueued();
                return;
            }
            if (viewModel.isCleared) {
                viewModel.clearPreviewQueued();
                return;
            }

            Bitmap source = viewModel.previewBitmap;
            if (source == null) {
                viewModel.clearPreviewQueued();
                return;
            }
            // The preview is keyed on fullVersion too, so the same version counter orders preview
            // and full renders.
            int requestId = viewModel.fullVersion.get();
            Bitmap preview = ImageEditor.applyEdits(source, viewModel.state.snapshot());
            if (viewModel.isCleared) {
                preview.recycle();
                viewModel.clearPreviewQueued();
                return;
            }
            // Posts only if no newer edit arrived and no full render of this same version has been
            // published yet.
            if (requestId == viewModel.fullVersion.get() && viewModel.renderedVersion.get() != requestId) {
                viewModel.editedImage.postValue(preview);
            } else {
                preview.recycle();
            }
            // As in the full render, loop again if fullVersion moved during the pass.
            synchronized (viewModel.previewLock) {
                if (requestId != viewModel.fullVersion.get()) {
                    continue;
                }
                viewModel.previewQueued = false;
            }
            return;
        }
    }

}

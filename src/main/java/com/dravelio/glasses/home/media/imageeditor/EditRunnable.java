package com.dravelio.glasses.home.media.imageeditor;

import android.graphics.Bitmap;

import editing.EditParams;

/**
 * Mode 0 previews from previewBitmap; any other mode renders from workingBitmap.
 */
public final class EditRunnable implements Runnable{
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
     * Publishes the render only if editVersion did not change during it; a stale result is
     * recycled. Every early exit calls onRenderWorkerExit.
     */
    private void saveWorker() {
        final ImageEditorViewModel viewModel = owner;
        while (true) {
            if (Thread.currentThread().isInterrupted()) {
                viewModel.onRenderWorkerExit();
                return;
            }
            if (viewModel.cleared) {
                viewModel.onRenderWorkerExit();
                return;
            }

            Bitmap source = viewModel.workingBitmap;
            if (source == null) {
                viewModel.onRenderWorkerExit();
                return;
            }
            int epoch = viewModel.renderRequest.get();
            int requestHash = viewModel.editVersion.get();
            EditParams trimmed = viewModel.editState.snapshot();
            try {
                Bitmap saved =ImageEditor.applyEdits(source, trimmed);
                if (Thread.currentThread().isInterrupted()) {
                    saved.recycle();
                    viewModel.onRenderWorkerExit();
                    return;
                }
                if (viewModel.cleared) {
                    saved.recycle();
                    viewModel.onRenderWorkerExit();
                    return;
                }
                if (requestHash == viewModel.editVersion.get()) {
                    viewModel.renderedVersion.set(requestHash);
                    viewModel.resultBitmap.i(saved);
                } else {
                    saved.recycle();
                }
                viewModel.rendering.i(false);
            } catch (Exception error) {
                viewModel.rendering.i(false);
                viewModel.errorMessage.postValue(error.getMessage());
            }
            // The epoch check and clearing renderRunning happen together under renderLock. A
            // request that changed renderRequest during the pass causes another pass instead of
            // being lost.
            synchronized (viewModel.renderLock) {
                if (epoch != viewModel.renderRequest.get()) {
                    continue;
                }
                viewModel.renderRunning = false;
            }
            return;
        }
    }

    private void previewWorker() {
        ImageEditorViewModel viewModel = owner;
        while (true) {
            if (Thread.currentThread().isInterrupted()) {
                viewModel.onPreviewWorkerExit();
                return;
            }
            if (viewModel.cleared) {
                viewModel.onPreviewWorkerExit();
                return;
            }

            Bitmap source = viewModel.previewBitmap;
            if (source == null) {
                viewModel.onPreviewWorkerExit();
                return;
            }
            int requestId = viewModel.editVersion.get();
            Bitmap preview = ImageEditor.applyEdits(source, viewModel.editState.snapshot());
            if (viewModel.cleared) {
                preview.recycle();
                viewModel.onPreviewWorkerExit();
                return;
            }
            // Publish only if the edits are unchanged and the full render has not already
            // published this version, so a preview never replaces it.
            if (requestId == viewModel.editVersion.get() && viewModel.renderedVersion.get() != requestId) {
                viewModel.resultBitmap.i(preview);
            } else {
                preview.recycle();
            }
            // As in the full render, loop again if editVersion moved during the pass.
            synchronized (viewModel.previewLock) {
                if (requestId != viewModel.editVersion.get()) {
                    continue;
                }
                viewModel.previewRunning = false;
            }
            return;
        }
    }

}

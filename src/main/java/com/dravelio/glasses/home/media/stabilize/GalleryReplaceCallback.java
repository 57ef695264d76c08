/*
 * Reacts to a gallery finalize result for one StabilizeGalleryMapping, with kind choosing the
 * behaviour. Kind 0 is a recovery check: the mapping is removed only if the finalize was verified
 * and StabilizeManager.isValidStabilizedVideo accepts the target file under the "recovery" label;
 * otherwise it is marked as a permanent failure. Any other kind, on success, registers source and
 * target with VideoNormalizer and removes the mapping for gallery-managed sources, and it leaves
 * the store untouched when the finalize fails.
 */
package com.dravelio.glasses.home.media.stabilize;

import app.bridge2.VideoNormalizer;
import avi.normalize.MediaIndexer;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public final class GalleryReplaceCallback implements FinalizeCallback {
    public final StabilizeManager owner;
    public final File targetFile;
    public final int kind;
    public final StabilizeGalleryMapping mapping;

    public GalleryReplaceCallback(StabilizeManager stabilizeManager, StabilizeGalleryMapping stabilizeGalleryMapping, File file, int i10) {
        this.kind = i10;
        this.owner = stabilizeManager;
        this.mapping = stabilizeGalleryMapping;
        this.targetFile = file;
    }

    @Override
    public final void onFinalized(boolean verified) {
        switch (this.kind) {
            case 0: {
                StabilizeGalleryMappingStore store = this.owner.mappingStore;
                StabilizeGalleryMapping mapping = this.mapping;
                // Because || stops at the first true operand, the file is validated only when
                // verified is true, and a failed finalize goes straight to markFailed.
                if (!verified || !StabilizeManager.isValidStabilizedVideo(this.targetFile, "recovery")) {
                    store.markFailed(mapping.sourcePath, "permanent_stabilize_failure:resolution_interpolation_failed:recovery_finalize_failed");
                } else {
                    store.removeMapping(mapping.sourcePath);
                }
                return;
            }
            default: {
                StabilizeManager videoStabilizeManager = this.owner;
                videoStabilizeManager.getClass();
                if (verified) {
                    StabilizeGalleryMapping mapping = this.mapping;
                    String sourcePath = mapping.sourcePath;
                    String absolutePath = this.targetFile.getAbsolutePath();
                    VideoNormalizer.registerNormalizedOutput(new File(sourcePath), new File(absolutePath), (ConcurrentHashMap) MediaIndexer.normalizer.tertiary);
                    if (StabilizeManager.isGalleryManaged(mapping.sourcePath)) {
                        videoStabilizeManager.mappingStore.removeMapping(mapping.sourcePath);
                    }
                }
                return;
            }
        }
    }
}

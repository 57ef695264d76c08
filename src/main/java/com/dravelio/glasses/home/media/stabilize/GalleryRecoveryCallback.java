/*
 * Finishes a gallery finalize step, with kind choosing the behaviour. Kind 0, when verified,
 * registers the source and target files in VideoNormalizer's normalized-output map and removes the
 * source's gallery mapping if StabilizeManager.isGalleryManaged accepts the source; when not
 * verified it only logs. Any other kind removes the mapping on success or marks it failed.
 */
package com.dravelio.glasses.home.media.stabilize;

import app.log.AppLog;
import app.bridge2.VideoNormalizer;
import avi.normalize.MediaIndexer;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public final class GalleryRecoveryCallback implements FinalizeCallback {
    public final StabilizeManager owner;
    public final String sourcePath;
    public final String targetPath;
    public final int kind;

    public GalleryRecoveryCallback(StabilizeManager stabilizeManager, String str, String str2, int i10) {
        this.kind = i10;
        this.owner = stabilizeManager;
        this.sourcePath = str;
        this.targetPath = str2;
    }

    @Override
    public final void onFinalized(boolean verified) {
        switch (this.kind) {
            case 0: {
                StabilizeManager owner = this.owner;
                owner.getClass();
                String str = this.sourcePath;
                String str2 = this.targetPath;
                if (verified) {
                    VideoNormalizer.registerNormalizedOutput(new File(str), new File(str2), (ConcurrentHashMap) MediaIndexer.normalizer.tertiary);
                    if (StabilizeManager.isGalleryManaged(str)) {
                        owner.mappingStore.removeMapping(str);
                    }
                } else {
                    AppLog.logTrace("recoverGalleryReplaceIfNeeded failed, source = " + str + ", target = " + str2);
                }
                return;
            }
            default: {
                StabilizeGalleryMappingStore store = this.owner.mappingStore;
                String str = this.sourcePath;
                if (verified) {
                    store.removeMapping(str);
                } else {
                    // targetPath goes into the argument position that other markFailed callers
                    // fill with a reason string, so for this kind it carries the failure reason.
                    store.markFailed(str, this.targetPath);
                }
                return;
            }
        }
    }
}

/*
 * Acts, depending on mode, either as a callback for a media processing result or error, or as a
 * file filter, with HomeViewModel as the owner. As a Callback, mode 1 treats the value as a
 * Throwable: it logs it under the owner's tag and flushes the owner's pending rescan. Every other
 * mode treats the value as a list of publish results and records each non-null one in the
 * stabilize gallery mapping store. As a Filter, test accepts an existing regular file only when it
 * is not firmware, is not already stabilized, passes the image validity check, and is an image, a
 * video, or named with the video- prefix.
 */
package app.home;

import app.firmware.ota.ImageFileChecker;
import app.func.Callback;
import app.func.Filter;
import app.log.AppLog;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.base.utils.PublishResult;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioDispatcher implements Filter, Callback {
    /**
     * Chooses the accept branch: 1 handles an error and any other value handles a result list;
     * test ignores it.
     */
    public final int mode;
    public final HomeViewModel owner;

    public AudioDispatcher(HomeViewModel homeViewModel, int i) {
        this.mode = i;
        this.owner = homeViewModel;
    }

    /**
     * A null or empty list does nothing, and null entries inside the list are skipped, so only
     * real PublishResult objects reach recordPublishResult.
     */
    private final void handleResults(List list) {
        AtomicInteger atomicInteger = HomeViewModel.instanceCounter;
        if (list != null && !list.isEmpty()) {
            StabilizeGalleryMappingStore mappingStore = StabilizeGalleryMappingStore.getInstance();
            // The cast is unchecked, so an element of another type fails with ClassCastException
            // partway through, after earlier results have already been recorded.
            for (PublishResult result : (List<PublishResult>) list) {
                if (result != null) {
                    mappingStore.recordPublishResult(result);
                }
            }
        }
    }

    private final void handleError(Throwable th) {
        AtomicInteger atomicInteger = HomeViewModel.instanceCounter;
        HomeViewModel homeViewModel = this.owner;
        // The message is the fixed prefix followed by the throwable's getMessage(), which may be
        // the text null.
        AppLog.logError(homeViewModel.tag, "\u5904\u7406\u5a92\u4f53\u6587\u4ef6\u5931\u8d25:" + th.getMessage());
        // The owner's pending rescan is flushed even though processing failed.
        homeViewModel.flushPendingRescan();
    }

    private final boolean test(File file) {
        AtomicInteger atomicInteger = HomeViewModel.instanceCounter;
        // The && chain stops at the first false, so a missing or non-regular file is rejected
        // before the firmware, stabilize and validity checks run. For example, a file named
        // video-1.bin that passes the earlier checks is accepted by its prefix alone, even when it
        // is neither an image nor a video.
        return file.isFile() && file.exists() && !ImageFileChecker.isFirmwareFile(file)
                && !MediaStabilizeUtils.isStabilizedFile(file)
                && FileUtils.isValidImage(file, false)
                && (ImageFileChecker.isImageFile(file) || ImageFileChecker.isVideoFile(file)
                        || file.getName().startsWith("video-"));
    }

    @Override
    public final void accept(Object value) {
        // The value's type must match mode: 1 expects a Throwable and the default expects a List,
        // otherwise the cast throws ClassCastException.
        switch (this.mode) {
            case 1: 
                this.handleError((Throwable) value);
                break;
            default: 
                this.handleResults((List) value);
        }
    }

    @Override
    public final boolean test(Object value) {
        // Casts to File, so a non-File value throws ClassCastException instead of returning false.
        return this.test((File) value);
    }
}

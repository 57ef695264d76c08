/*
 * Handles image interpolation callbacks for one of four owners, chosen by kind. onSuccess logs the
 * source and message under the owner's tag. For kind 0 and the default it also queues a
 * BackgroundTask, carrying the source's cache stamp, on the committer's retry executor. onFailure
 * moves a kind-specific follow-up task onto the UI thread. Every branch casts owner without
 * checking, so owner must match kind.
 */
package app.home;

import auth.BackgroundTask;
import app.callback.DispatchTask;
import app.log.AppLog;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.home.media.CacheStamp;
import com.dravelio.glasses.home.media.ImageStampCache;
import com.dravelio.glasses.home.media.MediaSelectViewModel;
import com.dravelio.glasses.home.media.MediaShowActivity;
import com.dravelio.glasses.home.media.MediaTaskRunner;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.utils.CommitCallback;
import com.dravelio.glasses.home.media.utils.ImageInterpolationGalleryCommitter;

/**
 * kind picks the owner: 0 HomeViewModel, 1 MediaSelectViewModel, 2 MediaShowActivity, anything else
 * MediaViewModel.
 */
public final class InterpolateListener implements CommitCallback {
    public final int kind;
    /**
     * Owner is held as Object and cast per kind, so a mismatched owner fails with
     * ClassCastException only when a callback runs.
     */
    public final Object owner;

    public InterpolateListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    private final void onInterpolateEvent(String sourcePath, String target, String errorMessage) {
    }

    @Override
    public final void onSuccess(String sourcePath, String target, String errorMessage) {
        Object localRef = this.owner;
        switch (this.kind) {
            case 0: {
                // The stamp for sourcePath, the target and the owner's fileOps go into a
                // BackgroundTask on the shared retry executor, off the calling thread.
                CacheStamp interpolateEvent = ImageStampCache.stampFor(sourcePath);
                HomeViewModel scanner = (HomeViewModel) localRef;
                AppLog.logError(scanner.tag, "onInterpolateImageFailure: " + sourcePath + ", " + errorMessage);
                ImageInterpolationGalleryCommitter.retryExecutor.execute(new BackgroundTask(interpolateEvent, target, scanner.fileOps, sourcePath, 16));
                return;
            }
            case 1: {
                MediaSelectViewModel selectViewModel = (MediaSelectViewModel) localRef;
                AppLog.logError(selectViewModel.tag, "onInterpolateImageFailure: " + sourcePath + ", " + errorMessage);
                // Kind 1 only logs, and nothing is retried.
                return;
            }
            case 2: {
                // Kind 2 does nothing on this callback.
                break;
            }
            default: {
                CacheStamp interpolateEvent = ImageStampCache.stampFor(sourcePath);
                MediaViewModel viewModel = (MediaViewModel) localRef;
                AppLog.logError(viewModel.tag, "onInterpolateImageFailure: " + sourcePath + ", " + errorMessage);
                MediaGalleryPublisher fileCache = viewModel.fileCache;
                ImageInterpolationGalleryCommitter.retryExecutor.execute(new BackgroundTask(interpolateEvent, target, fileCache, sourcePath, 16));
                break;
            }
        }
    }

    @Override
    public final void onFailure(String sourcePath, String target) {
        // Only kind 0 and the default look up the cache stamp; it stays null for kinds 1 and 2.
        CacheStamp stamp = null;
        Object localRef = this.owner;
        switch (this.kind) {
            case 0: {
                stamp = ImageStampCache.stampFor(sourcePath);
                // Posting to a main-looper Handler runs the follow-up on the UI thread whatever
                // thread reported the failure. This listener itself is passed into the task.
                new Handler(Looper.getMainLooper()).post(new BackgroundTask(this, stamp, sourcePath, target, 7));
                break;
            }
            case 1: {
                new Handler(Looper.getMainLooper()).post(new DispatchTask(this, sourcePath, target, 11));
                break;
            }
            // Kind 2 uses the activity's own runOnUiThread, which runs the task at once when
            // already on the UI thread.
            case 2: {
                ((MediaShowActivity)localRef).runOnUiThread(new MediaTaskRunner(this, 4));
                break;
            }
            default: {
                stamp = ImageStampCache.stampFor(sourcePath);
                new Handler(Looper.getMainLooper()).post(new BackgroundTask(this, stamp, sourcePath, target, 15));
                break;
            }
        }
    }
}

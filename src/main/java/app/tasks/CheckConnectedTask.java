package app.tasks;

import com.dravelio.glasses.R;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;

import app.audio.convert.RecordAudioConvertCoordinator;
import app.device.ToastUtils;
import app.galroza.TeleDeleteCoordinator;
import app.log.AppLog;
import app.lorromex.PrompterSessionRuntime;
import avi.normalize.AviVideoNormalizer;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.glasses.audio.zalvalix.ui.widget.HighlightTextView;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;

/**
 * Kind 3: the recording's waveform view, redrawn on the main thread once its audio is loaded.
 * Kind 5: the inspiration share image could not be loaded; the screen says the network failed.
 * Kind 4: the video normalizer's worker, on its coordinator's single thread: it takes the queued
 * requests one at a time, playback ones first, then batch ones, and ends by clearing the started
 * flag once both queues are empty. Kind 16: the prompter's firmware-restart timeout: when the
 * glasses' config reply has not come within the wait, the parked session is given up.
 * Kind 6: the inspiration picker's emptied style list is hidden once its panel has shrunk.
 * Kind 23: the teleprompter text scrolls its reading line to a quarter below the top of its scroll view.
 * Kind 24: a tip popup shown above its anchor (auth.BackgroundTask kind 17) closes 3 s later.
 * Kind 26: the teleprompter delete queue's next tick (TeleDeleteCoordinator.processDeleteQueue).
 * Kind 2: a device config or banner request failed (device.config.ErrorConsumer); the error is
 * logged and the config already shown stays.
 * Kind 19: an image-editor tool row just (re)filled; once laid out, its horizontal scroll view
 * shows the row from its start (the right end in a right-to-left layout).
 */
public final class CheckConnectedTask implements Runnable {
    public final Object target;
    public final int kind;

    public CheckConnectedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 3) {
            ((View) this.target).invalidate();
            return;
        }
        if (this.kind == 5) {
            Context context = (Context) this.target;
            ToastUtils.showToast(context, context.getString(R.string.network_error));
            return;
        }
        if (this.kind == 4) {
            drainNormalizeQueues((RecordAudioConvertCoordinator) this.target);
            return;
        }
        if (this.kind == 2) {
            AppLog.logErrorWithThrowable("DeviceConfigViewModel", "device config request failed", (Throwable) this.target);
            return;
        }
        if (this.kind == 26) {
            ((TeleDeleteCoordinator) this.target).processDeleteQueue();
            return;
        }
        if (this.kind == 6) {
            ((InspirationSelectImageActivity) this.target).binding.styleList.setVisibility(View.GONE);
            return;
        }
        if (this.kind == 19) {
            View row = (View) this.target;
            if (row.getParent() instanceof HorizontalScrollView) {
                HorizontalScrollView scroll = (HorizontalScrollView) row.getParent();
                boolean rtl = scroll.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                scroll.scrollTo(rtl ? Math.max(0, row.getWidth() - scroll.getWidth()) : 0, 0);
            }
            return;
        }
        if (this.kind == 23) {
            scrollToReadingLine((HighlightTextView) this.target);
            return;
        }
        if (this.kind == 24) {
            PopupWindow popup = (PopupWindow) this.target;
            if (popup.isShowing()) {
                popup.dismiss();
            }
            return;
        }
        PrompterSessionRuntime runtime = (PrompterSessionRuntime) this.target;
        if (!runtime.awaitingFirmwareRestart) {
            return;
        }
        AppLog.logDebug("PrompterSessionRuntime", "firmware restart config timeout, attempt=" + runtime.restartAttempts);
        runtime.clearParkedSession();
    }

    /**
     * Scrolls as PrompterActivity places a restored row (a quarter of the view's height above the
     * line), animated by the text's auto-scroller; nothing while auto-scroll is suppressed.
     */
    private static void scrollToReadingLine(HighlightTextView view) {
        if (view.autoScrollSuppressed || view.readingPosition < 0 || view.parentScrollView == null || view.autoScroller == null) {
            return;
        }
        int y = FileUtils.computeScrollY(view, view.parentScrollView, view.readingPosition, view.parentScrollView.getHeight() / 4);
        view.autoScroller.scrollTo(y, 300L);
    }

    /**
     * The queues are read and the flag cleared under the coordinator's lock, the one requests are
     * queued under, so a request queued after the last poll starts a new worker.
     */
    private static void drainNormalizeQueues(RecordAudioConvertCoordinator queue) {
        while (true) {
            Object next;
            synchronized (queue) {
                next = ((ArrayDeque) queue.tasksByPath).pollFirst();
                if (next == null) {
                    next = ((ArrayDeque) queue.listenersByPath).pollFirst();
                }
                if (next == null) {
                    ((AtomicBoolean) queue.activeTargets).set(false);
                    return;
                }
            }
            try {
                if (next instanceof AviVideoNormalizer) {
                    ((AviVideoNormalizer) next).normalize();
                } else {
                    ((Runnable) next).run();
                }
            } catch (RuntimeException e) {
                AppLog.logError("BkAviVideoNormalizer", "normalize task failed: " + e.getMessage());
            }
        }
    }
}

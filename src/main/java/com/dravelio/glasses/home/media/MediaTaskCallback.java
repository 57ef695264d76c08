/*
 * Shared callback for many reactive pipelines and views, where type picks the behavior inside each
 * interface method. accept(Throwable) logs an error with a message per type, and apply builds or
 * reshapes streams and lists. onApplyWindowInsets pads a view by its insets, the two-argument
 * accept stores a map entry, and scheduleDelayedTask queues work on a shared executor. Only the
 * type a caller passes ties an instance to a branch, so the type must suit the interface it is
 * used through.
 */
package com.dravelio.glasses.home.media;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;


import android.view.View;

import com.dravelio.glasses.home.media.utils.ImageInterpolationHelper;

import app.enhance.StateNames;
import app.model2.NamedFlag;
import app.log.AppLog;
import logging.LogHelper;
import app.galroza.ZalvalixAutoLauncher;
import ui.dialog.ClickHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class MediaTaskCallback implements app.func.Callback, app.func.Mapper, app.func.BiCallback, ClickHandler, OnApplyWindowInsetsListener {
    public final int type;

    public MediaTaskCallback(int type) {
        this.type = type;
    }

    @Override
    public void accept(Object value) {
        // The value is cast to Throwable before the switch, so every caller of this method must
        // pass an error. Any type not listed gets the saveContent message.
        Throwable t = (Throwable) value;
        switch (type) {
            // Type 0 also posts a NamedFlag for MediaShowActivity with false on the default
            // EventBus.
            case 0:
                AppLog.logTrace("publish playback normalized video failed: " + t.getMessage());
                EventBus.getDefault().post(new NamedFlag("MediaShowActivity", false));
                return;
            case 7:
                StateNames.logError(t, new StringBuilder("markFailedAndCountRetryAsync failed: "));
                return;
            case 8:
                StateNames.logError(t, new StringBuilder("markProcessingAsync failed: "));
                return;
            case 9:
                StateNames.logError(t, new StringBuilder("markFailedAsync failed: "));
                return;
            case 10:
                StateNames.logError(t, new StringBuilder("scheduleCodecRetry failed: "));
                return;
            case 12:
                LogHelper.logError(t, new StringBuilder("Save export result error: "), "ExportSuccess");
                return;
            case 18:
                LogHelper.logError(t, new StringBuilder("gyro calib sync error: "), "GyroStabilizeSyncManager");
                return;
            case 20:
                // Type 20 resets the launcher state as well as logging the failed query.
                ZalvalixAutoLauncher.launchInProgress.set(false);
                ZalvalixAutoLauncher.pendingLaunch = null;
                LogHelper.logError(t, new StringBuilder("tryLaunch: DB query failed: "), "ZalvalixAutoLaunchHelper");
                return;
            case 22:
                LogHelper.logError(t, new StringBuilder("confirmGlassFileNames error: "), "PrompterListVm");
                return;
            case 23:
                LogHelper.logError(t, new StringBuilder("persistPendingSyncStamp error: "), "PrompterListVm");
                return;
            case 24:
                LogHelper.logError(t, new StringBuilder("rememberEditBaseline error: "), "PrompterVm");
                return;
            case 25:
                LogHelper.logError(t, new StringBuilder("persistUploadMetaToRoom error: "), "PrompterVm");
                return;
            case 26:
                LogHelper.logError(t, new StringBuilder("Error in match result stream: "), "PrompterVm");
                return;
            case 28:
                LogHelper.logError(t, new StringBuilder("updateContent error: "), "PrompterVm");
                return;
            default:
                LogHelper.logError(t, new StringBuilder("saveContent error: "), "PrompterVm");
        }
    }

    @Override
    public Object apply(Object value) {
        switch (type) {
            case 2:
                List list = (List) value;
                // Type 2 wraps a file check of the list in a Single, which runs on the io
                // scheduler once subscribed.
                return io.reactivex.rxjava3.core.Single.fromCallable(new FileCheckCallable(list, 1)).subscribeOn(Schedulers.io());
            case 3:
                Observable entryStream = (Observable) value;
                // Type 3 collects the observable into a list, then maps that list through a
                // SessionLogger that holds the same observable.
                Single source = entryStream.toList();
                return source.map(new SessionLogger(entryStream, 1)::apply);
            case 5:
                List paths = (List) value;
                return Observable.fromIterable(paths);
            case 21:
                List mergedList = (List) value;
                ArrayList chainedList = new ArrayList<>();
                // Type 21 flattens a list of lists in order, so [[a,b],[c]] becomes [a,b,c]. A
                // null inner list throws.
                for (List batchResults : (List<List>) mergedList) {
                    chainedList.addAll(batchResults);
                }
                return chainedList;
            default:
                // Any other type treats the value as an error, logs it under PrompterVm and
                // returns a Completable that emits that same error.
                Throwable t = (Throwable) value;
                AppLog.logError("PrompterVm", "updateContent metadata merge error: " + t.getMessage());
                return io.reactivex.rxjava3.core.Completable.error(t);
        }
    }

    /** Kind 6: the image editor's discard dialog button, which only closes the dialog. */
    @Override
    public void onClick() {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Every type pads the view with the same inset mask and returns CONSUMED, so child views
        // receive no insets.
        switch (type) {
            case 13:
                androidx.core.graphics.Insets inset = insets.getInsets(135);
                v.setPadding(inset.left, inset.top, inset.right, inset.bottom);
                return WindowInsetsCompat.CONSUMED;
            case 14:
                androidx.core.graphics.Insets inset2 = insets.getInsets(135);
                v.setPadding(inset2.left, inset2.top, inset2.right, inset2.bottom);
                return WindowInsetsCompat.CONSUMED;
            case 15:
                androidx.core.graphics.Insets inset3 = insets.getInsets(135);
                v.setPadding(inset3.left, inset3.top, inset3.right, inset3.bottom);
                return WindowInsetsCompat.CONSUMED;
            default:
                androidx.core.graphics.Insets inset4 = insets.getInsets(135);
                v.setPadding(inset4.left, inset4.top, inset4.right, inset4.bottom);
                return WindowInsetsCompat.CONSUMED;
        }
    }

    @Override
    public void accept(Object value1, Object value2) {
        // Stores the entry in a HashMap with an Integer key and a List value. The casts throw at
        // once if the pipeline passes other types.
        HashMap targetMap = (HashMap) value1;
        Map.Entry entry = (Map.Entry) value2;
        targetMap.put((Integer) entry.getKey(), (List) entry.getValue());
    }

    /**
     * Null or empty paths are ignored. Otherwise a task bound to the path's current cache stamp
     * runs on the interpolation executor after 1200 ms.
     */
    public void scheduleDelayedTask(String path) {
        if (path != null && !path.isEmpty()) {
            CacheStamp stamp = ImageStampCache.stampFor(path);
            DispatchRunnable task = new DispatchRunnable(6, stamp, path);
            ImageInterpolationHelper.executor.schedule(task, 1200L, TimeUnit.MILLISECONDS);
        }
    }
}

/*
 * Routes many kinds of callbacks through one class: the action code fixed in the constructor
 * decides what each interface method does with its argument. apply maps values: action 24 reads a
 * media item's type, 25 collects an Observable into a list and maps it through a SessionLogger,
 * and any other code runs a FileCheckCallable on the IO scheduler. The one-argument accept logs
 * errors under fixed tags, stores successful publish results, updates the notification store or
 * posts a NamedFlag event. The two-argument accept copies one map entry into a HashMap.
 * loadLibrary hands the name to the system loader. In these files, RecordManager passes action 1
 * as its load-error handler and RecordEventHandler passes action 2.
 */
package app.audio.record;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;



import app.dialog2.EditViewHolder;
import app.log.AppLog;
import app.model2.NamedFlag;
import app.notify.NotificationStore;
import app.enhance.StateNames;
import ui.dialog.ClickHandler;

import com.jieli.jl_bt_ota.interfaces.JieLiLibLoader;
import com.dravelio.base.utils.PublishResult;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.FileCheckCallable;
import com.dravelio.glasses.home.media.MediaActivity;
import com.dravelio.glasses.home.media.MediaSelectViewModel;
import com.dravelio.glasses.home.media.MediaShowActivity;
import com.dravelio.glasses.home.media.SessionLogger;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

// Shared callback object; the action code selects the behaviour of each callback method.
public final class ActionDispatcher implements app.func.Callback, ClickHandler, JieLiLibLoader, EditViewHolder, app.func.Mapper, app.func.BiCallback {
    public final int action;

    private void reset() {
    }

    /**
     * The action never changes after construction, so one instance answers every interface it
     * implements with the same code.
     */
    public ActionDispatcher(int action) {
        this.action = action;
    }

    /**
     * The argument is cast to a different type for each action (MediaItem, Observable or List), so
     * a value of the wrong type fails with ClassCastException.
     */
    @Override
    public Object apply(Object item) {
        switch (action) {
            case 24:
                return ((MediaItem) item).getType();
            case 25: {
                Observable source = (Observable) item;
                AtomicInteger atomicInteger = MediaSelectViewModel.INSTANCE_COUNTER;
                // toList emits one list only when the source completes, so a source that never
                // completes yields nothing.
                Single upstream = source.toList();
                SessionLogger sessionLogger = new SessionLogger(source, 0);
                return upstream.map(sessionLogger::apply);
            }
            default: {
                List<MediaItem> items = (List<MediaItem>) item;
                AtomicInteger atomicInteger = MediaSelectViewModel.INSTANCE_COUNTER;
                FileCheckCallable fileCheckCallable = new FileCheckCallable(items, 0);
                // fromCallable puts off the file check until subscription, and subscribeOn runs it
                // on an IO thread rather than the caller's.
                return io.reactivex.rxjava3.core.Single.fromCallable(fileCheckCallable).subscribeOn(Schedulers.io());
            }
        }
    }

    /**
     * Used where a consumer of a map and an entry is expected; HashMap.put replaces any value
     * already stored under the same key.
     */
    @Override
    public void accept(Object first, Object second) {
        HashMap<Integer, List> map = (HashMap<Integer, List>) first;
        Map.Entry<Integer, List> entry = (Map.Entry<Integer, List>) second;
        AtomicInteger atomicInteger = MediaSelectViewModel.INSTANCE_COUNTER;
        map.put(entry.getKey(), entry.getValue());
    }

    /**
     * The argument is a Throwable only for the logging cases; for 28 and the default case it is a
     * PublishResult, for 6 a List and for 4 a Boolean.
     */
    @Override
    public void accept(Object throwable) {
        switch (action) {
            case 1:
                app.reminder.StateNames.logThrowableWithBuilder((Throwable) throwable, new StringBuilder("loadRecordFiles error: "), "record");
                return;
            case 0:
                app.reminder.StateNames.logThrowableWithBuilder((Throwable) throwable, new StringBuilder("deleteRecords error: "), "record");
                return;
            case 2:
                app.reminder.StateNames.logThrowableWithBuilder((Throwable) throwable, new StringBuilder("updateReadyRecord error: "), "record");
                return;
            case 28: {
                PublishResult publishResult = (PublishResult) throwable;
                ArrayList pendingItems = MediaShowActivity.pendingItems;
                // A null or unsuccessful result is dropped without any record.
                if (publishResult != null && publishResult.success) {
                    StabilizeGalleryMappingStore.getInstance().recordPublishResult(publishResult);
                }
                return;
            }
            case 6:
                NotificationStore.update((List) throwable);
                return;
            case 4: {
                Boolean value = (Boolean) throwable;
                return;
            }
            // This default sits before later labels, but Java matches labels wherever they appear,
            // so 10, 5, 21, 8 and 7 still reach their own cases; only unlisted codes such as 3 end
            // up here.
            default: {
                PublishResult publishResult = (PublishResult) throwable;
                ArrayList pendingItems = MediaShowActivity.pendingItems;
                EventBus.getDefault().post(new NamedFlag("MediaShowActivity", false));
                return;
            }
            case 10:
                app.reminder.StateNames.logThrowableWithBuilder((Throwable) throwable, new StringBuilder("background match error: "), "PrompterSessionRuntime");
                return;
            case 5:
                StateNames.logError((Throwable) throwable, new StringBuilder("onNotificationConfig: "));
                return;
            case 21:
                // If the throwable has no message, string concatenation writes "null".
                AppLog.logWarn("LocalMediaScanController", "snapshot restore failed:" + ((Throwable) throwable).getMessage());
                return;
            case 8:
                StateNames.logError((Throwable) throwable, new StringBuilder("NotificationTypeConvertor init error: "));
                return;
            case 7:
                StateNames.logError((Throwable) throwable, new StringBuilder("NotificationStateManager init error: "));
                return;
        }
    }

    @Override
    public void onClick() {
        switch (action) {
            case 12: {
                int pageState = PrompterActivity.pageState;
                break;
            }
            case 13: {
                int pageState = PrompterEditActivity.DEFAULT_FLAG;
                break;
            }
            case 14: {
                int pageState = PrompterListActivity.DEFAULT_VALUE;
                break;
            }
            case 22: {
                int pageState = MediaActivity.pageState;
                break;
            }
        }
    }

    /**
     * System.loadLibrary throws UnsatisfiedLinkError when no library of that name can be found.
     */
    @Override
    public void loadLibrary(String str) {
        System.loadLibrary(str);
    }
}

/*
 * Reacts to a play state reported by the device: it can ask the device to end playback of a file,
 * match a reported file to local prompter content, and start an asynchronous launch. tryLaunch
 * lets one launch through at a time using the launchInProgress flag, reads all stored
 * PrompterContent on the io scheduler, and hands the rows to a SyncTask on the main thread. The
 * launching flag and pendingLaunch callback are public static state read and cleared by tryLaunch.
 */
package app.galroza;


import app.bluetooth.BtConnectionRegistry;
import app.db.PooledQuery;
import app.db.dao.PrompterContentQueryTask;
import app.db.dao.PrompterContentStore;
import app.imaging2.SyncTask;
import app.log.AppLog;
import app.prompter.ui.PrompterEditActionTask;
import app.reminder.StateNames;
import app.rx.CallbackObserver;
import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import db.migrations.MigrationConstants;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.home.media.MediaTaskCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ZalvalixAutoLauncher {

    public static final AtomicBoolean launchInProgress = new AtomicBoolean(false);
    public static volatile boolean launching = false;
    @Nullable
    public static volatile PrompterEditActionTask pendingLaunch = null;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void requestGlassEnd(@Nullable TelePlayStateInfo info) {
        if (info == null || TextUtils.isEmpty(info.getFileName())) {
            AppLog.logWarn("ZalvalixAutoLaunchHelper", "requestGlassEnd: skipped, missing fileName");
            return;
        }
        TelePlayStateInfo.Builder b = TelePlayStateInfo.newBuilder()
                .setActive(TelePlayStateInfo.TeleActiveType.End)
                .setFileName(info.getFileName());
        // The stamp is copied only when set and positive, and the row only when set, so the End
        // request omits fields the report lacked.
        if (info.hasFileStampId() && info.getFileStampId() > 0) {
            b.setFileStampId(info.getFileStampId());
        }
        if (info.hasCurRow()) {
            b.setCurRow(info.getCurRow());
        }
        boolean sent = BtConnectionRegistry.manager.sendTelePlayState(b.build());
        StringBuilder message = new StringBuilder("requestGlassEnd: sent=").append(sent).append(", file=")
                .append(info.getFileName()).append(", stamp=");
        // Logs stamp 0 when the report had none.
        StateNames.logIntWithBuilder(info.hasFileStampId() ? info.getFileStampId() : 0,
                "ZalvalixAutoLaunchHelper", message);
    }

    @Nullable
    public static PrompterContent findMatchingContent(@Nullable List<PrompterContent> localContents,
                                                      @Nullable TelePlayStateInfo playState) {
        if (localContents == null || playState == null) {
            return null;
        }

        // A positive stamp is searched across the whole list first, so a stamp match wins over any
        // name match.
        int stamp = playState.hasFileStampId() ? playState.getFileStampId() : 0;
        if (stamp > 0) {
            for (PrompterContent content : localContents) {
                if (content != null && content.getFileStampId() == stamp) {
                    return content;
                }
            }
        }

        String fileName = playState.getFileName();
        if (!TextUtils.isEmpty(fileName)) {
            for (PrompterContent content : localContents) {
                if (content == null) {
                    continue;
                }
                // A name matches the stored glass file name or the name toSafeFileName builds from
                // the title, so title "Talk" matches "Talk.txt".
                if (fileName.equals(content.getGlassFileName())
                        || fileName.equals(PrompterFiles.toSafeFileName(content.getTitle()))) {
                    return content;
                }
            }
        }
        // Returned when neither pass matches, including for an empty list.
        return null;
    }

    public static void tryLaunch(Activity host, @Nullable TelePlayStateInfo info,
                                 @Nullable PrompterEditActionTask onLaunched) {
        // Stored before the host check, so it survives an early return when the host is finishing
        // or destroyed.
        if (onLaunched != null) {
            pendingLaunch = onLaunched;
        }
        if (host == null || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        if (info == null || TextUtils.isEmpty(info.getFileName())) {
            AppLog.logDebug("ZalvalixAutoLaunchHelper", "tryLaunch: skip, no fileName");
            // With no file name the stored callback is dropped without running.
            pendingLaunch = null;
            return;
        }
        // When launching is set, the stored callback is taken and run at once instead of querying.
        if (launching) {
            AppLog.logDebug("ZalvalixAutoLaunchHelper", "tryLaunch: skip, PrompterActivity already active");
            PrompterEditActionTask callback = pendingLaunch;
            pendingLaunch = null;
            if (callback != null) {
                callback.run();
            }
            return;
        }
        // compareAndSet lets one caller past while launchInProgress is true; later callers return
        // and leave pendingLaunch in place.
        if (!launchInProgress.compareAndSet(false, true)) {
            AppLog.logDebug("ZalvalixAutoLaunchHelper", "tryLaunch: skip, already launching");
            return;
        }

        String targetFileName = info.getFileName();
        int targetStampId = info.hasFileStampId() ? info.getFileStampId() : 0;
        AppLog.logDebug("ZalvalixAutoLaunchHelper",
                "tryLaunch: fileName=" + targetFileName + ", stamp=" + targetStampId);

        PrompterContentStore store = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).prompterContentDao();
        // Reads every row ordered by lastUsedTime, newest first.
        PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM PrompterContent ORDER BY lastUsedTime DESC");
        // The read runs on the io scheduler and the rows come back on the main thread, where the
        // SyncTask gets the target stamp, host, info and file name.
        Single single = Single.fromCallable(new PrompterContentQueryTask(store, query, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        single.subscribe(new CallbackObserver(
                new SyncTask(targetStampId, 2, host, info, targetFileName),
                new MediaTaskCallback(20), 1));
    }
}

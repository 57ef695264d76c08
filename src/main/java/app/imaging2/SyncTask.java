/*
 * Holds captured values for two deferred callbacks: accept turns a loaded content list into a
 * prompter launch, and call sends a size-limited notification through a BLE link. In accept,
 * target is the Activity, payload the TelePlayStateInfo, extra the file name and code a stamp that
 * is only logged. In call, target is the AiModule, payload and extra are the title and message,
 * and code is the notification type. accept reads and resets static launch state on
 * ZalvalixAutoLauncher, and it runs any detached pendingLaunch once after a prompter is found
 * active or has just been started.
 */
package app.imaging2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.conn.protos.MsgNotifyInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

import gallalin.ExecutorTask;
import app.bluetooth.AiModule;
import app.bluetooth.Callable2;
import app.func.Callback;
import app.log.AppLog;
import app.prompter.ui.PrompterEditActionTask;
import app.galroza.ZalvalixAutoLauncher;
import app.util3.AppUtils;
import app.ble.BleGatt;
import io.reactivex.rxjava3.functions.Consumer;
import app.format.LogFormatter;
import packet.PacketBuilder;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One class serves several callback interfaces. kind selects the branch in accept and call,
 * and the meaning of target, payload, extra and code depends on it.
 */
public final class SyncTask implements Consumer, Callable2, Callback {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;
    public final int code;

    /**
     * The first argument becomes code and the second becomes kind, so the argument order differs
     * from the field order.
     */
    public SyncTask(int i, int i2, Object obj, Object obj2, Object obj3) {
        this.kind = i2;
        this.target = obj;
        this.payload = obj2;
        this.extra = obj3;
        this.code = i;
    }

    @Override // functional.Consumer2
    public final void accept(Object obj) {
        // The zalvalix launch after the database lookup; obj is the content list.
        switch (this.kind) {
            // Every kind value reaches this branch, because the switch has no other case.
            default:
                Activity activity = (Activity) this.target;
                TelePlayStateInfo teleState = (TelePlayStateInfo) this.payload;
                String fileName = (String) this.extra;
                int pendingStamp = this.code;
                List<PrompterContent> list = (List) obj;
                // A finishing or destroyed activity cannot start anything, so the launch is
                // abandoned and its pending task is dropped without running.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    ZalvalixAutoLauncher.launchInProgress.set(false);
                    ZalvalixAutoLauncher.pendingLaunch = null;
                } else if (ZalvalixAutoLauncher.launching) {
                    ZalvalixAutoLauncher.launchInProgress.set(false);
                    AppLog.logDebug("ZalvalixAutoLaunchHelper", "tryLaunch: skip after DB, PrompterActivity already active");
                    PrompterEditActionTask leftover = ZalvalixAutoLauncher.pendingLaunch;
                    ZalvalixAutoLauncher.pendingLaunch = null;
                    if (leftover != null) {
                        leftover.run();
                    }
                } else {
                    PrompterContent match = ZalvalixAutoLauncher.findMatchingContent(list, teleState);
                    // When no stored content matches the device state, launch state is reset and
                    // requestGlassEnd is called with that state.
                    if (match == null) {
                        ZalvalixAutoLauncher.launchInProgress.set(false);
                        ZalvalixAutoLauncher.pendingLaunch = null;
                        AppLog.logWarn("ZalvalixAutoLaunchHelper", "tryLaunch: no local stamp/id, request glass End, fileName=" + fileName + ", stamp=" + pendingStamp);
                        ZalvalixAutoLauncher.requestGlassEnd(teleState);
                    } else {
                        String deviceFileName = teleState != null ? teleState.getFileName() : null;
                        // A null state or an absent stamp id yields 0.
                        int deviceFileStampId = teleState != null && teleState.hasFileStampId() ? teleState.getFileStampId() : 0;
                        int localStampId = match.getFileStampId();
                        int localUpdateStampId = match.getUpdateStampId();
                        // A non-positive update stamp falls back to the file stamp. For example,
                        // file stamp 7 with update stamp 0 passes 7 in both local extras.
                        if (localUpdateStampId <= 0) {
                            localUpdateStampId = localStampId;
                        }
                        AppLog.logDebug("ZalvalixAutoLaunchHelper", "launchPrompterActivity: id=" + match.id + ", title=" + match.getTitle() + ", fileName=" + deviceFileName + ", deviceStamp=" + deviceFileStampId + ", localStamp=" + localStampId + ", localUpdate=" + localUpdateStampId + ", resyncFromStart=true");
                        Intent launchIntent = PrompterActivity.createIntent(activity, match.getContent(), match.getTitle(), match.getLanguageCode());
                        launchIntent.putExtra("extra_content_id", match.id);
                        // Every auto launch sends fixed flags: not already synced, auto start on,
                        // and resync from start.
                        launchIntent.putExtra("extra_already_synced", false);
                        launchIntent.putExtra("extra_synced_file_name", deviceFileName);
                        launchIntent.putExtra("extra_auto_start", true);
                        launchIntent.putExtra("extra_resync_from_start", true);
                        launchIntent.putExtra("extra_device_file_stamp_id", deviceFileStampId);
                        launchIntent.putExtra("extra_local_file_stamp_id", localStampId);
                        launchIntent.putExtra("extra_local_update_stamp_id", localUpdateStampId);
                        activity.startActivity(launchIntent);
                        // The pending task runs only after startActivity and is cleared before it
                        // runs.
                        PrompterEditActionTask pl = ZalvalixAutoLauncher.pendingLaunch;
                        ZalvalixAutoLauncher.pendingLaunch = null;
                        if (pl != null) {
                            pl.run();
                        }
                        // Removing every queued callback first means this 2500 ms post replaces
                        // any earlier callbacks or messages on mainHandler.
                        ZalvalixAutoLauncher.mainHandler.removeCallbacksAndMessages(null);
                        ZalvalixAutoLauncher.mainHandler.postDelayed(new ExecutorTask(6), 2500L);
                    }
                }
                return;
        }
    }

    @Override // app.bluetooth.Callable2
    public final void call() {
        AiModule module = (AiModule) this.target;
        String title = (String) this.payload;
        String msg = (String) this.extra;
        // shorten title and message until their UTF-8 size fits the limits
        if (!TextUtils.isEmpty(title)) {
            // The limit is checked against the UTF-8 byte count, not the character count. Each
            // pass calls shorten again until the size is within the AppUtils field. Null or empty
            // text skips the loop.
            while (AppUtils.maxLogLevel < title.getBytes(StandardCharsets.UTF_8).length) {
                title = LogFormatter.shorten(1, 0, title);
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            while (AppUtils.logLevelFilter < msg.getBytes(StandardCharsets.UTF_8).length) {
                msg = LogFormatter.shorten(1, 0, msg);
            }
        }
        AppLog.logMessage("sendNotification: newTitle = " + title + ", newMsg = " + msg + ", type = " + this.code);
        // A null title or message becomes an empty string, because generated protobuf setters
        // throw on null.
        MsgNotifyInfo info = MsgNotifyInfo.newBuilder().setType(this.code).setStrTitle(title == null ? "" : title).setStrMsg(msg == null ? "" : msg).build();
        BleGatt ui = module.bleGatt;
        // The serialized message is wrapped by PacketBuilder with the fixed arguments 6 and 12
        // before it is sent.
        ui.send(PacketBuilder.build(6, 12, info.toByteArray()));
    }
}

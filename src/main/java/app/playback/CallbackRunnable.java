/*
 * Runs one of five actions chosen by kind when posted, each on a different object held in arg,
 * with flag as a per-action boolean. The actions stop a translation session, exit a guide bridge,
 * refresh a media file handler after a device change, handle a device Bluetooth-enabled query
 * during pairing preflight, or terminate a binding session. All three fields are fixed at
 * construction, so one instance always repeats the same action.
 */
package app.playback;

import android.text.TextUtils;

import app.binding.BindingSession;
import app.binding.DeviceCache;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.bt.DelayedEnableTask;
import app.bt.MainThreadRunner;
import app.bt.PairingListener;
import app.db.dao.TaggedDelegate;
import app.device.bk.CommandResultCallback;
import app.log.AppLog;
import app.format.LogFormatter;
import preflight.ReleaseState;
import app.tasks.TaskRunnable;
import media.download.MediaFileChangeHandler;
import media.download.NewMediaFileEvent;
import translation2.TranslationSessionController;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.FileCount;
import com.dravelio.glasses.users.guide.UseGuidanceWebFragment;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CallbackRunnable implements Runnable {
    /**
     * Selects the branch in run; any value other than 1 to 4 takes the default branch.
     */
    public final int kind;
    public final Object arg;
    /**
     * Its meaning depends on kind: the silent argument, exit argument, query request,
     * Bluetooth-enabled result or binding condition.
     */
    public final boolean flag;

    public CallbackRunnable(Object object, int kind, boolean flag) {
        this.kind = kind;
        this.arg = object;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean flag = this.flag;
        Object object = this.arg;
        // Each kind carries a different target type in arg.
        switch (kind) {
            // Any kind outside 0 to 4 (5 as posted) is a translation stop run again on the main
            // thread, flag being its silent argument.
            default: {
                ((TranslationSessionController) object).stop(flag);
                return;
            }
            case 4: {
                UseGuidanceWebFragment.GuidanceBridge.exitGuideBridge((UseGuidanceWebFragment.GuidanceBridge) object, flag);
                return;
            }
            case 3: {
                MediaFileChangeHandler mediaFileChangeHandler = (MediaFileChangeHandler) object;
                // Throws NullPointerException here if arg is null, before any handler state is
                // read.
                mediaFileChangeHandler.getClass();
                String address = DeviceCache.getPref("device_address");
                // A missing stored address also counts as a change, since equals with null returns
                // false.
                if (!mediaFileChangeHandler.deviceAddress.equals(address)) {
                    mediaFileChangeHandler.resetConfirmation("device_changed");
                    mediaFileChangeHandler.deviceAddress = address;
                    // Observers of downloadStatus get an event built from FileCount's default
                    // instance after a device switch.
                    NewMediaFileEvent event = new NewMediaFileEvent(false, new CRPMediaFileInfo(FileCount.getDefaultInstance()));
                    mediaFileChangeHandler.downloadStatus.postValue(event);
                }
                // The count query runs only when flag is set, whether or not the device changed.
                if (flag) {
                    mediaFileChangeHandler.queryCountIfConfirmed();
                    return;
                }
                return;
            }
            case 2: {
                ReleaseState releaseState = (ReleaseState) ((TaggedDelegate) object).target;
                AtomicBoolean done = releaseState.done;
                // A preflight that has already finished ignores late query results.
                if (done.get()) {
                    return;
                }
                releaseState.cancelPending();
                LogFormatter.logValue("BtPairingPreflightHelper", new StringBuilder("event=query_device_bt_enabled_result,enabled="), flag);
                if (flag) {
                    // Only the path that flips done from false to true reports success; any later
                    // path just logs and returns.
                    if (!done.compareAndSet(false, true)) {
                        AppLog.logInfo("BtPairingPreflightHelper", "event=preflight_complete_ignored,reason=query_enabled");
                        return;
                    }
                    releaseState.cancelPending();
                    // The delayed enable task is removed from the main handler so it cannot fire
                    // after success.
                    DelayedEnableTask delayedEnableTask = (DelayedEnableTask) releaseState.pendingTask;
                    if (delayedEnableTask != null) {
                        MainThreadRunner.mainHandler.removeCallbacks(delayedEnableTask);
                        releaseState.pendingTask = null;
                    }
                    AppLog.logInfo("BtPairingPreflightHelper", "event=device_bt_ready,reason=query_enabled");
                    PairingListener pairingListener = releaseState.listener;
                    if (pairingListener != null) {
                        pairingListener.onSuccess2();
                    }
                    return;
                }
                // A second disabled result after an enable request fails the preflight instead of
                // asking again.
                if (releaseState.enableRequested) {
                    releaseState.fail("still_disabled_after_enable");
                    return;
                }
                releaseState.enableRequested = true;
                // done is checked again before the enable attempt starts.
                if (done.get()) {
                    return;
                }
                AppLog.logInfo("BtPairingPreflightHelper", "event=enable_device_bt_start");
                releaseState.cancelPending();
                // The 3000 ms timeout is posted before the command is sent and kept in
                // timeoutTask.
                TaskRunnable timeoutTask = new TaskRunnable(7, releaseState, "enable_timeout");
                releaseState.timeoutTask = timeoutTask;
                MainThreadRunner.mainHandler.postDelayed(timeoutTask, 3000L);
                AiModule aiModule = BtConnectionRegistry.manager;
                Object[] objectArray = new Object[]{new CommandResultCallback(releaseState, 3)};
                // If the enableDeviceBT command is not sent, the preflight fails at once.
                if (!aiModule.invokeMethod("enableDeviceBT", new Class[]{CRPCommandCallback.class}, objectArray)) {
                    AppLog.logWarn("BtPairingPreflightHelper", "event=enable_device_bt_not_sent");
                    releaseState.fail("enable_not_sent");
                    return;
                }
                return;
            }
            case 1: {
                BindingSession bindingSession = (BindingSession) object;
                // In state 1, a false flag or an empty address returns; state 1 with flag true and
                // a non-empty address goes on to the checks below.
                if (bindingSession.state == 1 && (!flag || TextUtils.isEmpty(bindingSession.address))) {
                    return;
                }
                int state = bindingSession.state;
                // States 10, 11 and 12 skip termination; 12 is the state passed to terminate, so a
                // session already terminated this way is not terminated again.
                if (state == 10 || state == 11 || state == 12) {
                    return;
                }
                bindingSession.terminate(12, bindingSession.isSessionActive());
                return;
            }
        }
    }
}

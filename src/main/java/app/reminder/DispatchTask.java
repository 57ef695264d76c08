/*
 * Runnable that carries a target object and a request id and, by kind, performs one delayed
 * timeout or cleanup on that target. Every kind except 0 first compares the id with the target's
 * current generation or request id and returns without effect if they differ. A timeout scheduled
 * for an older request is therefore harmless once a newer one has started; for example, a task
 * built with id 5 does nothing after the generation has moved to 6. Locks are held only briefly:
 * around the check in kinds 1 and 3, around the set removal in kind 0, and over the whole
 * inspiration branch.
 */
package app.reminder;

import app.background.MediaBatchProcessor;
import app.calronex.CalroNexManager;
import app.status.StatusHolder;
import app.bluetooth.BtConnectionRegistry;
import app.elvevo.CommandCallback2;
import app.recording.playback.PendingState;
import app.log.AppLog;
import app.firmware.ota.VisionOtaManager;
import app.firmware.ota.OtaManagerHolder;
import app.firmware.ota.OtaListener;
import app.firmware.update.UpgradeStatus;
import app.firmware.update.UpgradeStage;
import app.inspiration.InspirationClient;
import app.util4.ImageBackupUtils;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.R;
import media.download.MediaFileChangeHandler;
import media.download.MediaFileChangeTask;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;
import com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener;
import wifi.WifiConnectors;
import app.viewmodel.InspirationListener;
import comicpoll.WaitTaskHandler;
import androidx.core.content.ContextCompat;

import java.util.HashSet;

public final class DispatchTask implements Runnable {

    public final int kind;
    public final Object target;
    /**
     * Compared against the target's live generation; what the id means differs per kind.
     */
    public final long requestId;

    public DispatchTask(Object target, long requestId, int kind) {
        this.kind = kind;
        this.target = target;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        // kind selects which delayed action runs for the given request id
        switch (kind) {
            case 0: {
                MediaBatchProcessor processor = (MediaBatchProcessor) target;
                long timestamp = requestId;
                // Locks on the set itself, so other code touching it must use the same monitor;
                // the long is boxed to Long for the removal.
                synchronized (processor.target) {
                    ((HashSet) processor.target).remove(timestamp);
                }
                return;
            }
            case 1: {
                CalroNexManager manager = (CalroNexManager) target;
                long deviceBondTimeoutRequestId = requestId;
                synchronized (manager) {
                    // Acts only while the manager is active and still on this request; otherwise
                    // the bond timeout is stale.
                    if (!manager.active || manager.requestId != deviceBondTimeoutRequestId) {
                        return;
                    }
                }
                // Runs outside the lock: posts null to the status notifier, then asks the
                // connection manager for its running status.
                StatusHolder.instance.notifier.postValue(null);
                BtConnectionRegistry.manager.queryRunningStatus();
                return;
            }
            case 2: {
                CommandCallback2 startedAckFallback = (CommandCallback2) target;
                startedAckFallback.getClass();
                PendingState pendingTask = RecordListActivity.durationSnapshot;
                RecordListActivity callback = (RecordListActivity) startedAckFallback.target;
                long recordSessionTaskId = requestId;
                // A late acknowledgement for an older recording session is only logged, tagged
                // success, and then dropped.
                if (!callback.isCurrentRequest(recordSessionTaskId)) {
                    callback.logStaleStartCallback(recordSessionTaskId, "success");
                    return;
                } else {
                    AppLog.logMessage("RECORD_SESSION event=start_ack_success,requestId=" + recordSessionTaskId);
                    callback.queryStartState(recordSessionTaskId, false);
                    return;
                }
            }
            case 3: {
                // Wait for final check timeout
                VisionOtaManager manager = (VisionOtaManager) target;
                long staleToken = requestId;
                OtaListener callback;
                synchronized (manager) {
                    // Proceeds only if the session for this token is still active and already
                    // finished.
                    if (!manager.state.isActiveFor(staleToken) || !manager.state.isFinished()) {
                        return;
                    }
                }
                AppLog.logTrace("VisionOtaManager: wait-final timeout, release session");
                // A null result skips the generation record and the error report, while the flag,
                // watch and Wi-Fi release below run either way.
                OtaListener resetCallback = manager.resetSession(staleToken, true);
                callback = resetCallback;
                if (callback != null) {
                    manager.recordGeneration(staleToken);
                }
                VisionOtaManager.clearUpgradingFlag();
                manager.stopDownloadWatch();
                WifiConnectors.connector.releaseVisionOta();
                if (callback != null) {
                    String errorMsg = ContextCompat.getString(ImageBackupUtils.appContext.getApplicationContext(), R.string.firmware_update_failed);
                    ((VisionOtaListener) callback).onError(errorMsg);
                }
                return;
            }
            case 4: {
                InspirationClient client = (InspirationClient) target;
                long sessionId = requestId;
                synchronized (client) {
                    if (sessionId != client.taskState.generation) {
                        return;
                    }
                    // The listener is read before reset, so it is still reachable to report the
                    // timeout after reset runs.
                    InspirationListener listener = client.listener;
                    client.reset();
                    AppLog.logMessage("comic poll ended: timeout");
                    WaitTaskHandler waitTaskHandler = listener.handler;
                    waitTaskHandler.getClass();
                    AppLog.logMessage("waitForTask timeout");
                    // The failure callback runs while the client lock is still held.
                    waitTaskHandler.waitCallback.fail("timeout");
                    return;
                }
            }
            case 5: {
                MediaFileChangeHandler handler = (MediaFileChangeHandler) target;
                long batchId = requestId;
                // Only the task whose id equals the latest eventSequence posts the refresh to the
                // main thread.
                if (batchId == handler.eventSequence) {
                    handler.runOnMainThread(new MediaFileChangeTask(handler, 0));
                    return;
                }
                return;
            }
            default: {
                FirmwareUpdateFragment fragment = (FirmwareUpdateFragment) target;
                // Kinds from 6 up: the Wi-Fi connect timeout applies only while a vision OTA run
                // is active and its generation still matches.
                if (!fragment.visionOtaActive) {
                    return;
                }
                long wifiConnectId = fragment.visionOtaGeneration;
                if (requestId != wifiConnectId) {
                    return;
                }
                AppLog.logTrace("visionOtaListener, wifi connect timeout");
                // Order: abort the manager, end the fragment's run, clear the stage, clear the
                // persisted upgrading flag, then report failure.
                OtaManagerHolder.manager.cancelIfActive();
                fragment.pauseVisionOta();
                fragment.viewModel.upgradeStage.set(UpgradeStage.STAGE_NOT_IN_UPGRADING);
                PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
                fragment.setVisionUpgradeState(UpgradeStatus.UPGRADE_FAILED);
                return;
            }
        }
    }
}

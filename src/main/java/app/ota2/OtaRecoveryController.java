/*
 * Coordinates recovery of the bound device after an OTA update. It keeps two kinds of state. The
 * first is a follow-up state machine in followUpState, advanced by BLE connection changes and
 * firmware-version events, with a deadline task rescheduled on each change. The second is an
 * OtaRecoveryRecord persisted by OtaRecoveryStore that outlives the process. restoreRecord reloads
 * and validates the record, scheduleRecheck queues a recheck when a connected session still needs
 * recovery, and finishIfResolved deletes the record once a firmware result and a profile-recovery
 * status have both been seen. A passive mode follows an OTA run and reports its progress through
 * OtaProgressTracker.
 */
package app.ota2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.bluetooth.state.StoreHolder;
import app.log.AppLog;
import app.reminder.StateNames;
import device.firmware.DeviceFirmwareVersionEvent;
import device.firmware.UiSettingsHolder;
import app.ota.stage.OtaStage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.UUID;

public final class OtaRecoveryController {

    /**
     * New on each process start, so a saved record with a different id was written by an earlier
     * process.
     */
    public static final String processInstanceId = UUID.randomUUID().toString();
    public static final OtaRecoveryController instance = new OtaRecoveryController();

    /**
     * The recheck, deadline and reconnect tasks are posted here and so run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final OtaState followUpState = OtaState.DEFAULT;
    public final OtaObserver stateCheckTask = new OtaObserver(this, 0);
    public final OtaObserver deadlineCheckTask = new OtaObserver(this, 1);
    public final OtaTask recheckTask = new OtaTask(this, 0);
    public final OtaTask deadlineTask = new OtaTask(this, 1);
    public final OtaTask reconnectTask = new OtaTask(this, 2);

    /**
     * In-memory copy of the stored record, set by restoreRecord and nulled whenever the record is
     * cleared.
     */
    public OtaRecoveryRecord currentRecord;
    public long bleSessionId = -1L;
    /**
     * recoveryGeneration holds the BLE session (-1 when disconnected) that the record's flags
     * belong to; recoverySessionId stops a recheck for the session it names.
     */
    public long recoverySessionId = -1L;
    public long recoveryGeneration = -1L;
    public long lastActionMs;
    /**
     * finishIfResolved deletes the record only once both of these flags are true.
     */
    public boolean firmwareResultReceived;
    public boolean profileRecoveryNeeded;
    public boolean pendingRecovery;
    public boolean passiveActive;
    public boolean passiveProgressStarted;
    public long passiveRequestId = -1L;
    public String passiveTag = "";
    public long passiveGeneration = -1L;

    /**
     * Starts the follow-up in state 2 with a 30 s deadline, then feeds in the current connection
     * state. If BLE is already down, onBleConnectionChanged moves it straight to state 3 with a 90
     * s deadline.
     */
    public final void startFollowUp(String deviceAddress) {
        synchronized (followUpState) {
            followUpState.deviceAddress = deviceAddress == null ? "" : deviceAddress.trim().toUpperCase();
            followUpState.state = 2;
            followUpState.timeoutDeadline = SystemClock.elapsedRealtime() + 30000L;
        }
        scheduleDeadline();
        onBleConnectionChanged(BleSessionHolder.manager.isConnected());
    }

    /**
     * Returns false when the follow-up belongs to another device (which also resets it to idle) or
     * its deadline has passed; otherwise true only in state 1 or 8.
     */
    public final boolean isPipelineRecoverable() {
        if (!verifyBoundDevice("ota_pipeline")) return false;
        synchronized (followUpState) {
            if (followUpState.isTimedOut()) return false;
            int state = followUpState.state;
            return state == 1 || state == 8;
        }
    }

    public final void clearPassiveState(String reason) {
        if (passiveActive) {
            AppLog.logMessage("BK_OTA_RECOVERY event=passive_resume_finished,requestId="
                    + passiveRequestId + ",reason=" + reason);
        }
        passiveActive = false;
        passiveProgressStarted = false;
        passiveRequestId = -1L;
        passiveTag = "";
        passiveGeneration = -1L;
    }

    /**
     * Only the first matching call starts a progress generation, stores stage 2 and opens the OTA
     * session; repeat calls just return true.
     */
    public final boolean confirmPassive(long requestId, String sourceTag) {
        if (!isPassiveMatch(requestId, sourceTag)) return false;
        if (!passiveProgressStarted) {
            passiveProgressStarted = true;
            passiveGeneration = OtaProgressTracker.instance.nextGeneration(sourceTag);
            advanceStage(2, "ota_progress_starting");
            BtConnectionRegistry.manager.beginOtaSession("bk_ota_passive_progress");
            AppLog.logMessage("BK_OTA_RECOVERY event=passive_confirmed,requestId="
                    + requestId + ",generation=" + passiveGeneration);
        }
        return true;
    }

    public final void setIdle() {
        synchronized (followUpState) {
            followUpState.state = 1;
            followUpState.deviceAddress = "";
            followUpState.timeoutDeadline = 0L;
        }
        scheduleDeadline();
    }

    public final void failPassive(long requestId, String sourceTag, String reason) {
        if (!isPassiveMatch(requestId, sourceTag)) return;
        // Reuses the passive run's generation so the failure status carries the tracker's token.
        // If progress never started, a fresh generation is opened so updateStatus accepts it.
        long gen = passiveGeneration > 0L
                ? passiveGeneration
                : OtaProgressTracker.instance.nextGeneration(sourceTag);
        OtaProgressTracker.instance.updateStatus(5, gen);
        advanceStage(5, "ota_failed");
        setIdle();
        clearPassiveState(reason);
        BtConnectionRegistry.manager.endOtaSession(8000L, "bk_ota_passive_error");
        AppLog.logTrace("BK_OTA_RECOVERY event=passive_failed,requestId="
                + requestId + ",reason=" + reason);
    }

    public final boolean isPassiveMatch(long requestId, String sourceTag) {
        OtaRecoveryRecord record = currentRecord;
        // The source tag is compared as a device address and must match both the stored record and
        // the bound device.
        return passiveActive
                && passiveRequestId == requestId
                && TextUtils.equals(passiveTag, sourceTag)
                && record != null
                && record.matchesAddress(sourceTag)
                && record.matchesAddress(DeviceCache.getPref("device_address"));
    }

    public final boolean shouldRecoverRecord(OtaRecoveryRecord record) {
        if (record == null) return false;
        // A record left by another process instance always needs recovery.
        if (!record.matchesProcessInstance(processInstanceId)) return true;
        // For a record from this process, only stages 3 to 5 qualify, and only when bleSessionId
        // is positive and differs from the current session.
        int stage = record.stage;
        return (stage == 3 || stage == 4 || stage == 5)
                && bleSessionId > 0L
                && BleSessionHolder.manager.currentSessionId() != bleSessionId;
    }

    public final void restoreRecord(String reason) {
        OtaRecoveryStore store = OtaRecoveryStore.instance;
        OtaRecoveryRecord record = store.loadRecord();
        if (record == null) {
            currentRecord = null;
            resetRecovery();
            return;
        }
        long now = System.currentTimeMillis();
        // Uses wall-clock time. A record is dropped when it has no start time or is 180 s old or
        // more, unless a passive run is active. Example: started at 1,000,000 ms, now 1,200,000
        // ms, gap 200,000 ≥ 180,000, so it is cleared.
        boolean expired = !passiveActive && (record.startedAtMs <= 0L || now - record.startedAtMs >= 180000L);
        if (expired) {
            store.clearRecord("expired:" + reason);
            currentRecord = null;
            resetRecovery();
            return;
        }
        if (!DeviceCache.hasDeviceAddress()) {
            store.clearRecord("bound_device_missing:" + reason);
            currentRecord = null;
            resetRecovery();
            return;
        }
        String bound = DeviceCache.getPref("device_address");
        // Only a non-empty bound address that differs from the record's address clears it.
        if (!TextUtils.isEmpty(bound) && !record.matchesAddress(bound)) {
            store.clearRecord("device_changed:" + reason);
            currentRecord = null;
            resetRecovery();
            return;
        }
        AuthClock bleSession = BleSessionHolder.manager;
        // Set to -1 while disconnected. Comparing it with recoveryGeneration makes a new BLE
        // session count as a different record.
        long sessionId = bleSession.isConnected() ? bleSession.currentSessionId() : -1L;
        OtaRecoveryRecord old = currentRecord;
        boolean sameRecord = old != null
                && record.startedAtMs == old.startedAtMs
                && record.address.equals(old.address)
                && record.processInstanceId.equals(old.processInstanceId)
                && record.targetVersion.equals(old.targetVersion)
                && recoveryGeneration == sessionId;
        currentRecord = record;
        // A different record or session resets both resolution flags, so results seen before a
        // reconnect are not reused. Example: recoveryGeneration is 6 and the reconnect gives
        // session 7, so both flags become false and recoveryGeneration becomes 7.
        if (!sameRecord) {
            firmwareResultReceived = false;
            profileRecoveryNeeded = false;
            recoveryGeneration = sessionId;
        }
        if (!record.matchesProcessInstance(processInstanceId)) {
            AppLog.logMessage("BK_OTA_RECOVERY event=process_restart_detected,stage="
                    + OtaRecoveryStore.stageName(record.stage) + ",address=" + record.address);
        }
    }

    public final void resetRecovery() {
        mainHandler.removeCallbacks(recheckTask);
        clearPassiveState("recovery_reset");
        recoverySessionId = -1L;
        recoveryGeneration = -1L;
        firmwareResultReceived = false;
        profileRecoveryNeeded = false;
    }

    public final void scheduleRecheck() {
        mainHandler.removeCallbacks(recheckTask);
        OtaRecoveryRecord record = currentRecord;
        if (passiveActive || record == null) return;
        AuthClock bleSession = BleSessionHolder.manager;
        if (!bleSession.isConnected()
                || !record.matchesAddress(DeviceCache.getPref("device_address"))
                || !shouldRecoverRecord(record)) {
            return;
        }
        long sessionId = bleSession.currentSessionId();
        // Posts the recheck 2 s later unless recoverySessionId already names the current session;
        // any earlier queued recheck was removed above.
        if (recoverySessionId != sessionId) {
            mainHandler.postDelayed(recheckTask, 2000L);
        }
    }

    public final void scheduleDeadline() {
        mainHandler.removeCallbacks(deadlineTask);
        // reconnectTask is kept in state 4, where onBleConnectionChanged posts it for its 2 s
        // wait.
        if (followUpState.getState() != 4) {
            mainHandler.removeCallbacks(reconnectTask);
        }
        long delay;
        synchronized (followUpState) {
            // A deadline of 0 means none is set, and no task is posted. A deadline already passed
            // gives delay 0, so the task runs at once.
            if (followUpState.timeoutDeadline <= 0L) {
                delay = -1L;
            } else {
                delay = Math.max(0L, followUpState.timeoutDeadline - SystemClock.elapsedRealtime());
            }
        }
        if (delay >= 0L) mainHandler.postDelayed(deadlineTask, delay);
    }

    public final void onPostOtaRecovery(long sessionId, String sourceTag) {
        OtaRecoveryRecord record = currentRecord;
        if (record == null || !BleSessionHolder.manager.isConnected() || !record.matchesAddress(DeviceCache.getPref("device_address"))) {
            return;
        }
        AppLog.logMessage("BK_OTA_RECOVERY event=post_ota_recovery_start,reason=" + sourceTag
                + ",stage=" + OtaRecoveryStore.stageName(record.stage) + ",bleSessionId=" + sessionId);
        AppLog.logMessage("BK_OTA_RECOVERY event=firmware_query_started,started="
                + BtConnectionRegistry.manager.queryFirmwareVersions() + ",bleSessionId=" + sessionId);

        // A status of 3 or 4 sets profileRecoveryNeeded, which finishIfResolved needs together
        // with the firmware result from onDeviceFirmwareVersionReadyEvent.
        int status = StoreHolder.store.requestProfileRecovery("bk_ota_interrupted");
        profileRecoveryNeeded = status == 3 || status == 4;
        AppLog.logMessage("BK_OTA_RECOVERY event=profile_recovery_requested,result="
                + StateNames.connectionStatusName(status) + ",bleSessionId=" + sessionId);
        finishIfResolved();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFirmwareVersionReadyEvent(DeviceFirmwareVersionEvent event) {
        OtaRecoveryRecord record = currentRecord;
        if (record != null && event != null
                && record.matchesAddress(event.address)
                && shouldRecoverRecord(record)) {
            // Versions are compared after trimming. If either is empty, the result is only logged
            // as unknown and firmwareResultReceived stays false. A matching pair is logged as
            // success and a differing pair as interrupted; both count as a result.
            String actual = event.version == null ? "" : event.version.trim();
            String target = record.targetVersion == null ? "" : record.targetVersion.trim();
            if (actual.isEmpty() || target.isEmpty()) {
                AppLog.logWarnDefault("BK_OTA_RECOVERY event=firmware_result,result=unknown,target=" + target);
            } else {
                firmwareResultReceived = true;
                AppLog.logMessage("BK_OTA_RECOVERY event=firmware_result,result="
                        + (actual.equals(target) ? "success" : "interrupted")
                        + ",actual=" + actual + ",target=" + target);
                finishIfResolved();
            }
        }

        // Apart from the record, the follow-up moves from state 4 to 5 with a fresh 90 s deadline
        // only when it has not timed out and the event is for its device.
        synchronized (followUpState) {
            if (followUpState.isTimedOut()) {
                return;
            }
            if (followUpState.state != 4 || !followUpState.matchesAddress(event.address)) {
                return;
            }
            followUpState.state = 5;
            followUpState.timeoutDeadline = SystemClock.elapsedRealtime() + 90000L;
        }

        mainHandler.removeCallbacks(reconnectTask);
        scheduleDeadline();
        // Posts the stored allwinner version pref together with the version carried by the event.
        EventBus.getDefault().post(new FirmwareVersionsEvent(DeviceCache.getPref("device_allwinner_firmware_version"), event.version));
    }

    public final void finishIfResolved() {
        // Until both flags hold, the record stays in storage for the next restore.
        if (firmwareResultReceived && profileRecoveryNeeded) {
            OtaRecoveryStore.instance.clearRecord("firmware_and_bt_resolved");
            currentRecord = null;
            resetRecovery();
        }
    }

    public final void onBleConnectionChanged(boolean connected) {
        int previousState;
        if (!connected) {
            mainHandler.removeCallbacks(recheckTask);
        }
        // On connect the stored record is reloaded first, so the rest of this method and
        // scheduleRecheck see the current record.
        if (connected) {
            restoreRecord("ble_connected");
        }

        previousState = followUpState.getState();
        // A follow-up that no longer matches the bound device is dropped. Its state goes to idle,
        // clearFirmwareInfo is called, and an event with the previous state is posted.
        if (previousState != 1 && !followUpState.isActiveFor(DeviceCache.getPref("device_address"))) {
            AppLog.logTrace("BK OTA follow-up stopped after bound device changed, state=" + OtaStage.toString(previousState));
            setIdle();
            UiSettingsHolder.delegate.clearFirmwareInfo();
            EventBus.getDefault().post(new StateValue(previousState));
            scheduleRecheck();
            return;
        } else {
            String deviceAddress = DeviceCache.getPref("device_address");
            int state;
            synchronized (followUpState) {
                // Skipped once the deadline has passed. State 2 with BLE disconnected goes to 3
                // with 90 s; state 3 reconnected to the same device goes to 4 with 10 s. Example
                // sequence: start while connected (2), drop (3), reconnect (4, reconnectTask in 2
                // s), firmware event (5).
                if (!followUpState.isTimedOut()) {
                    if (followUpState.state == 2 && !connected) {
                        followUpState.state = 3;
                        followUpState.timeoutDeadline = SystemClock.elapsedRealtime() + 90000L;
                    } else if (followUpState.state == 3 && connected && followUpState.matchesAddress(deviceAddress)) {
                        followUpState.state = 4;
                        followUpState.timeoutDeadline = SystemClock.elapsedRealtime() + 10000L;
                    }
                }
                state = followUpState.state;
            }

            // With no transition, the existing deadline stays as scheduled.
            if (previousState == state) {
                scheduleRecheck();
                return;
            } else {
                AppLog.logMessage("BK OTA follow-up BLE state: " + OtaStage.toString(previousState) + " -> " + OtaStage.toString(state));
                scheduleDeadline();
                if (state == 4) {
                    AppLog.logMessage("BK OTA reconnect ready, wait for connection init firmware versions");
                    mainHandler.removeCallbacks(reconnectTask);
                    mainHandler.postDelayed(reconnectTask, 2000L);
                }
                scheduleRecheck();
                return;
            }
        }
    }

    public final void advanceStage(int stage, String messagePrefix) {
        OtaRecoveryStore store = OtaRecoveryStore.instance;
        synchronized (store) {
            // Load and save run while holding the store's lock, the same lock its synchronized
            // methods use, so no clear runs in between. A missing record or stage 0 leaves storage
            // unchanged.
            OtaRecoveryRecord current = store.loadRecord();
            if (current != null && stage != 0) {
                OtaRecoveryStore.saveRecord(new OtaRecoveryRecord(
                        stage,
                        current.startedAtMs,
                        current.address,
                        current.targetVersion,
                        current.previousVersion,
                        current.processInstanceId));
            }
        }

        // Reloads the record just written so currentRecord and the flags follow the new stage.
        restoreRecord(messagePrefix);
        scheduleRecheck();
    }

    public final boolean verifyBoundDevice(String stage) {
        int followUpState = this.followUpState.getState();
        // Idle is accepted. Any other state must belong to the bound device; otherwise the
        // follow-up is reset to idle and false is returned.
        if (followUpState == 1 || this.followUpState.isActiveFor(DeviceCache.getPref("device_address"))) {
            return true;
        }
        AppLog.logTrace("BK OTA follow-up device changed, stage=" + stage + ", state=" + OtaStage.toString(followUpState));
        setIdle();
        return false;
    }
}

/*
 * Routes five kinds of observed values into a FirmwareUpdateFragment, with the type fixed at
 * construction choosing the branch: network connectivity (0), device connection (1), update-dialog
 * visibility (2), firmware query results (3), and any other type for failed query request ids.
 * Each branch writes the fragment's fields and then asks it to refresh, so the fragment holds all
 * state shared between branches. Results are first checked against the latest request, stored
 * device address and active session. Results answering the follow-up query are then kept apart
 * from ordinary version checks. The follow-up handle is set back to -1 once its result or failure
 * is handled.
 */
package app.firmware.update;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.bluetooth.BtConnectionRegistry;
import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.dialog2.DialogState;
import app.firmware.ota.OtaDialog;
import app.log.AppLog;
import app.ota2.FirmwareResult;
import app.ota2.OtaRecoveryController;
import app.ota2.OtaState;
import app.prefs2.PrefsHolder;

import app.delegate.DelegateHolder;

import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;

import device.firmware.UiSettingsHolder;

import app.ota.stage.OtaStage;
import text.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FirmwareResultObserver implements Observer {

    public final FirmwareUpdateFragment fragment;
    /**
     * Picks the branch in onChanged; an instance only ever handles one feed, so each observed
     * source needs its own instance.
     */
    public final int type;

    public FirmwareResultObserver(FirmwareUpdateFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        FirmwareUpdateFragment f = this.fragment;
        switch (this.type) {
            case 0: {
                Boolean connected = (Boolean) value;
                WifiManager manager = FirmwareUpdateFragment.wifiManager;
                f.getClass();
                f.networkConnected = connected;
                // Both connectivity flags end in the same onConnectStateChanged call, so the
                // fragment re-evaluates with the latest value of each.
                f.onConnectStateChanged(false);
                return;
            }
            case 1: {
                Boolean connected = (Boolean) value;
                WifiManager manager = FirmwareUpdateFragment.wifiManager;
                f.getClass();
                f.deviceConnected = connected;
                f.onConnectStateChanged(false);
                if (f.deviceConnected) {
                    // Each new connection asks for a deferred version check, tagged with the
                    // reason "ble_connected".
                    f.requestDeferredFirmwareCheck("ble_connected");
                }
                // A pending retry is resumed only once the device is back; while disconnected the
                // flag stays set for a later connection.
                if (f.deviceConnected && f.elveVoRetryPending) {
                    // State 7 with a bound device that no longer verifies resets the pipeline
                    // instead of resuming it on a different device.
                    if (f.elveVoState.getState() == 7 && !f.followUpController.verifyBoundDevice("reconnect_continue")) {
                        f.resetElveVoState();
                    } else if (!f.elveVoState.isActive() || f.elveVoState.getState() == 7) {
                        CRPNewFirmwareVersionInfo retryInfo = (CRPNewFirmwareVersionInfo) f.viewModel.newFirmwareInfo.mValue;
                        // The retry flag is cleared only when stored info still offers an upgrade;
                        // otherwise it stays pending for the next connection.
                        if (retryInfo != null && retryInfo.isUpgradeAvailable()) {
                            f.elveVoRetryPending = false;
                            f.startElveVoPipeline();
                        }
                    }
                }
                return;
            }
            case 2: {
                Boolean showing = (Boolean) value;
                WifiManager manager = FirmwareUpdateFragment.wifiManager;
                f.getClass();
                if (showing.booleanValue()) {
                    // The dialog is built once and reused on later true values; the isShowing
                    // check keeps show from running on a dialog already visible.
                    if (f.otaDialog == null) {
                        Context ctx = f.requireContext();
                        String text = f.getString(R.string.firmware_updating);
                        OtaDialog dialog = new OtaDialog(ctx);
                        ((DialogState) dialog.payload).text.set(text);
                        f.otaDialog = dialog;
                    }
                    if (!f.otaDialog.isShowing()) {
                        f.otaDialog.show();
                    }
                } else {
                    f.dismissOtaDialog();
                }
                return;
            }
            case 3: {
                FirmwareResult result = (FirmwareResult) value;
                WifiManager manager = FirmwareUpdateFragment.wifiManager;
                f.getClass();
                if (result != null) {
                    long requestId = result.requestId;
                    long latestRequestId = f.followUpQueryHelper.latestRequestId;
                    String currentAddress = DeviceCache.getPref("device_address");
                    AuthClock activeManager = BleSessionHolder.manager;

                    // A result from an older request, another device address or another session is
                    // dropped here, before it can change any displayed version.
                    if (!result.matchesSession(latestRequestId, currentAddress, activeManager.getSessionId())) {
                        AppLog.logTrace(StringUtils.startMessage(requestId, "Ignore stale firmware result, requestId=", ", latest=")
                                .append(f.followUpQueryHelper.latestRequestId)
                                .append(", resultSession=").append(result.sessionId)
                                .append(", currentSession=").append(activeManager.getSessionId())
                                .toString());
                        // The stale request is cancelled. When it was the follow-up query, the
                        // follow-up is also set idle and its state reset, so nothing stays waiting
                        // for it.
                        f.followUpQueryHelper.cancelRequest(requestId);
                        if (requestId == f.followUpQueryHandle) {
                            f.followUpQueryHandle = -1L;
                            f.followUpController.setIdle();
                            f.resetElveVoState();
                        }
                        return;
                    }

                    CRPNewFirmwareVersionInfo info = result.info;
                    AppLog.logMessage("FirmwareUpgradeResult, onChanged info = " + info);
                    // This branch handles only the answer to the follow-up query, matched by
                    // request id.
                    if (requestId == f.followUpQueryHandle) {
                        // A follow-up answer that arrives before the pipeline reports finished is
                        // logged as late. Its handle is cleared, so a repeat of the same id is
                        // treated as an ordinary result.
                        if (!f.elveVoState.isFinished()) {
                            AppLog.logMessage("Ignore late BK OTA follow-up result, requestId=" + requestId);
                            f.followUpQueryHandle = -1L;
                            return;
                        }
                        if (info != null) {
                            // If the bound device changed while the query ran, the answer belongs
                            // to the old device and the pipeline is reset instead of applied.
                            if (!f.followUpController.verifyBoundDevice("server_result")) {
                                f.followUpQueryHandle = -1L;
                                AppLog.logTrace("Ignore BK OTA follow-up result after device changed");
                                f.resetElveVoState();
                                return;
                            }
                            f.followUpQueryHandle = -1L;
                            if (!info.isUpgradeAvailable()) {
                                f.followUpController.setIdle();
                                UiSettingsHolder.delegate.onLatestVersion();
                                f.viewModel.newFirmwareInfo.set(null);
                                AppLog.logMessage("BK OTA follow-up complete, device is on latest version");
                                return;
                            }
                            DelegateHolder versionCallback = UiSettingsHolder.delegate;
                            AppLog.logMessage("NewFirmwareVersionCallback setNewVersion: " + info);
                            versionCallback.delegate = info;
                            int storedOtaType = PrefsHolder.prefs.preferences.getInt("firmware_update_ota_type", 0);
                            PrefsHolder.prefs.putInt(0, "firmware_update_ota_type");
                            f.viewModel.newFirmwareInfo.set(info);
                            f.elveVoFollowUpReady = true;
                            // Only core firmware offered while Bluetooth is connected continues
                            // the follow-up; anything else sets the controller idle and refreshes.
                            if (BtConnectionRegistry.manager.isConnected() && FirmwareUpdateFragment.isCoreFirmware(info)) {
                                boolean audioOnly = info.getOtaType() == 4 || (info.getOtaType() == 1
                                        && storedOtaType == 4);
                                if (audioOnly) {
                                    f.followUpController.setIdle();
                                    f.refreshUpgradeState();
                                    return;
                                }
                                // Below 60 percent battery the follow-up stops and the controller
                                // goes idle instead of waiting for the next stage.
                                if (DeviceCache.getDeviceBattery() >= 60) {
                                    OtaRecoveryController controller = f.followUpController;
                                    OtaState otaState = controller.followUpState;
                                    boolean waiting = true;
                                    // Move from state 6 to 7 and wait up to 90 seconds for the follow-up
                                    synchronized (otaState) {
                                        // The check and the change run under the state's lock, so
                                        // only one caller can move it from 6 to 7. The deadline is
                                        // the elapsed-realtime clock plus 90000 ms, which is 90
                                        // seconds.
                                        if (!otaState.isTimedOut() && otaState.state == 6) {
                                            otaState.state = 7;
                                            otaState.timeoutDeadline = SystemClock.elapsedRealtime() + 90000L;
                                        } else {
                                            waiting = false;
                                        }
                                    }
                                    // When the state was not 6 or had timed out, the method
                                    // returns without setting idle or refreshing, leaving the
                                    // state as it was.
                                    if (waiting) {
                                        controller.scheduleDeadline();
                                        f.refreshUpgradeState();
                                        return;
                                    }
                                    return;
                                }
                                f.followUpController.setIdle();
                                f.refreshUpgradeState();
                                return;
                            }
                            f.followUpController.setIdle();
                            f.refreshUpgradeState();
                            return;
                        }
                        return;
                    }
                    // Ordinary results are ignored while the follow-up pipeline is active, so they
                    // cannot replace the info it is working from.
                    if (f.elveVoState.isActive()) {
                        AppLog.logMessage("Ignore firmware result during BK OTA follow-up, state=" + OtaStage.toString(f.elveVoState.getState()));
                        return;
                    }
                    if (info != null) {
                        // A type-3 result is compared with the last completed version, but only
                        // when one is recorded and the stored device address equals
                        // pendingFirmwareType.
                        if (info.getFirmwareType() == 3 && !TextUtils.isEmpty(f.pendingFirmwareVersion) && TextUtils.equals(DeviceCache.getPref("device_address"), f.pendingFirmwareType)) {
                            String candidateVersion = info.getNewVersion();
                            String completedVersion = f.pendingFirmwareVersion;
                            boolean isCompletedVersion = false;
                            if (!TextUtils.isEmpty(candidateVersion) && !TextUtils.isEmpty(completedVersion)) {
                                // The pattern captures the trailing dotted number of at least two
                                // parts; "V1.2.10" yields "1.2.10".
                                Pattern versionPattern = Pattern.compile("(\\d+(?:\\.\\d+)+)$");
                                Matcher candidateMatcher = versionPattern.matcher(candidateVersion);
                                Matcher completedMatcher = versionPattern.matcher(completedVersion);
                                if (candidateMatcher.find() && completedMatcher.find()) {
                                    String[] candidateParts = candidateMatcher.group(1).split("\\.");
                                    String[] completedParts = completedMatcher.group(1).split("\\.");
                                    // A missing part counts as 0, so "1.2" and "1.2.0" compare
                                    // equal and count as completed.
                                    int partCount = Math.max(candidateParts.length, completedParts.length);
                                    // Equal versions count as completed; otherwise the first differing part decides
                                    isCompletedVersion = true;
                                    for (int index = 0; index < partCount; index++) {
                                        // Parts contain digits only, but one too large for an int
                                        // makes parseInt throw NumberFormatException.
                                        int candidatePart = index < candidateParts.length ? Integer.parseInt(candidateParts[index]) : 0;
                                        int completedPart = index < completedParts.length ? Integer.parseInt(completedParts[index]) : 0;
                                        if (candidatePart == completedPart) {
                                            continue;
                                        }
                                        // An older or equal offer counts as already installed. For
                                        // 1.2.9 against 1.2.10, index 2 compares 9 < 10, so the
                                        // offer is ignored; 1.3 against 1.2.10 gives 3 > 2, so it
                                        // is shown.
                                        isCompletedVersion = candidatePart < completedPart;
                                        break;
                                    }
                                } else {
                                    // When either string lacks a trailing dotted number, only an
                                    // exact string match counts as completed.
                                    isCompletedVersion = TextUtils.equals(candidateVersion, completedVersion);
                                }
                            }
                            if (isCompletedVersion) {
                                AppLog.logMessage("Ignore completed audio OTA result, version=" + info.getNewVersion());
                                UiSettingsHolder.delegate.onLatestVersion();
                                f.viewModel.newFirmwareInfo.set(null);
                                return;
                            }
                        }
                        // A newer firmware is published to the shared callback and the view model,
                        // and the stored OTA type is cleared before the screen refreshes.
                        if (info.isUpgradeAvailable()) {
                            DelegateHolder versionCallback = UiSettingsHolder.delegate;
                            AppLog.logMessage("NewFirmwareVersionCallback setNewVersion: " + info);
                            versionCallback.delegate = info;
                            PrefsHolder.prefs.putInt(0, "firmware_update_ota_type");
                            f.viewModel.newFirmwareInfo.set(info);
                            f.refreshFirmwareVersions();
                            f.elveVoFollowUpReady = true;
                            f.refreshUpgradeState();
                            return;
                        }
                        // The stored version info is read after onLatestVersion runs, so upgradeInfo gets
                        // whatever that call leaves in it.
                        DelegateHolder versionCallback = UiSettingsHolder.delegate;
                        versionCallback.onLatestVersion();
                        f.viewModel.newFirmwareInfo.set((CRPNewFirmwareVersionInfo) versionCallback.delegate);
                        f.refreshFirmwareVersions();
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                Long requestId = (Long) value;
                WifiManager manager = FirmwareUpdateFragment.wifiManager;
                f.getClass();
                // A failure counts only for the current follow-up query after the pipeline
                // finished; failures of other requests are ignored.
                if (requestId != null && requestId == f.followUpQueryHandle && f.elveVoState.isFinished()) {
                    AppLog.logTrace("BK OTA follow-up server query failed, requestId=" + requestId);
                    f.followUpController.setIdle();
                    f.followUpQueryHandle = -1L;
                    // Clearing the ready flag keeps the screen from offering a follow-up whose
                    // server query failed.
                    f.elveVoFollowUpReady = false;
                    // The UI refresh is skipped when the fragment is detached or has no view,
                    // while the state above is still reset.
                    if (f.isAdded() && f.getView() != null) {
                        f.refreshUpgradeState();
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}

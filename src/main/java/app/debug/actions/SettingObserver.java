/*
 * One observer class whose mode, fixed at construction, decides how a LiveData change updates the
 * settings fragment. Most modes just refresh the Bluetooth connection prompt. Mode 1 rechecks
 * firmware state before that refresh. Mode 2 maps a Boolean to the notification prompt or the NULL
 * prompt. Mode 3 takes a firmware check result.
 */
package app.debug.actions;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;

import androidx.lifecycle.Observer;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import device.firmware.UiSettingsHolder;
import app.ota2.FirmwareResult;
import app.ota2.OtaState;
import app.log.AppLog;
import app.setting.PromptType;
import app.ota.stage.OtaStage;

public final class SettingObserver implements Observer {
    public final int mode;
    public final SettingFragment fragment;

    public SettingObserver(SettingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.mode) {
            case 0:
                this.fragment.updateBtConnectionPrompt();
                break;
            case 1: {
                SettingFragment target = this.fragment;
                // Firmware state is checked first, so the prompt refresh that follows runs after
                // it.
                target.checkFirmwareState();
                target.updateBtConnectionPrompt();
                break;
            }
            case 2: {
                // Only true or false act; a null value leaves the prompt untouched.
                Boolean enabled = (Boolean) obj;
                SettingFragment target = this.fragment;
                if (Boolean.TRUE.equals(enabled)) {
                    target.btConnectionViewModel.showPrompt(target.requireContext(), PromptType.NOTIFICATION);
                } else if (Boolean.FALSE.equals(enabled)) {
                    target.btConnectionViewModel.showPrompt(target.requireContext(), PromptType.NULL);
                }
                break;
            }
            case 3: {
                FirmwareResult result = (FirmwareResult) obj;
                SettingFragment target = this.fragment;
                if (result == null) {
                    break;
                }

                // A result is used only if matchesSession accepts the latest request id, the
                // address stored under device_address, and the current BLE session id. Otherwise
                // it is logged with both request ids and dropped, so an answer to an older check
                // does not reach the UI.
                long latestRequestId = target.firmwareCheckViewModel.latestRequestId;
                String deviceAddress = DeviceCache.getPref("device_address");
                AuthClock session = BleSessionHolder.manager;
                if (!result.matchesSession(latestRequestId, deviceAddress, session.sessionId())) {
                    AppLog.logTrace("Ignore stale firmware result, requestId=" + result.requestId + ", latest=" + target.firmwareCheckViewModel.latestRequestId);
                    break;
                }

                CRPNewFirmwareVersionInfo firmwareInfo = result.info;
                AppLog.logMessage("firmwareUpgradeResult onChanged = " + firmwareInfo);
                OtaState otaState = target.elveVoState;
                // While the OTA state is active, the new version is only logged and is not passed
                // to UiSettingsHolder.delegate.
                if (otaState.isActive()) {
                    AppLog.logMessage("Ignore Setting firmware result during BK OTA follow-up, state=".concat(OtaStage.toString(otaState.getState())));
                } else {
                    UiSettingsHolder.delegate.onNewVersion(firmwareInfo);
                }
                break;
            }
            case 4:
                this.fragment.updateBtConnectionPrompt();
                break;
            case 5:
                this.fragment.updateBtConnectionPrompt();
                break;
            // Modes 4, 5 and any unknown value behave the same as mode 0.
            default:
                this.fragment.updateBtConnectionPrompt();
                break;
        }

    }
}

/*
 * Applies a position picked in a settings dialog to the device setting chosen by the constructor's
 * index. Each branch first calls the activity's ensureConnected; if it returns false, the branch
 * only dismisses the dialog. Otherwise the position is mapped to a value, sent through
 * BtConnectionRegistry.manager, recorded locally, and shown in the matching text field of
 * SettingOtherActivity.viewModel, after which the dialog closes. The AI-button and auto power-off
 * branches also update a shared store under its lock, but only while the captured BLE session is
 * still current.
 */
package app.debug.actions;

import android.content.Context;

import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;
import com.dravelio.glasses.home.setting.SettingOtherActivity;
import com.dravelio.glasses.home.setting.SettingOtherHolder;

import java.util.ArrayList;

import ota.VisionOtaAddressRequester;
import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.dialog.AppDialog;
import app.keepalive.SettingOptions;
import app.language.LanguageBean;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.ui.items.PositionListener;
import device.firmware.AiButtonHolder;
import device.firmware.ConfigRecord;
import device.firmware.ConfigSnapshot;
import device.firmware.AutoShutdownHolder;
import device.firmware.AutoShutdownState;
import storage.KeyValueStore;

// 设置页选项回调，按构造时传入的类型区分 5 类选项（熄屏时间/设备语言/自定义 AI 键/自动关机/通知显示时长）
public final class SettingOptionListener implements PositionListener {

    /**
     * Selects the branch in onPositionSelected and stays fixed for the listener's lifetime.
     */
    public final int index;
    public final SettingOtherHolder holder;
    public final AppDialog dialog;

    public SettingOptionListener(SettingOtherHolder settingOtherHolder, AppDialog appDialog, int i) {
        this.index = i;
        this.holder = settingOtherHolder;
        this.dialog = appDialog;
    }

    @Override // app.ui.items.PositionListener
    public final void onPositionSelected(int i) {
        switch (this.index) {
            case 0:
                SettingOtherHolder settingOtherHolder = this.holder;
                settingOtherHolder.getClass();
                // The tag passed to ensureConnected names the action; on false the dialog closes
                // and nothing is sent or saved.
                if (!settingOtherHolder.activity.ensureConnected("screen_off_time_confirm")) {
                    this.dialog.dismiss();
                    return;
                }
                // The position indexes SettingOptions.displayTimes, so it must be within that
                // array's bounds; the same array also drives the label below.
                int i2 = SettingOptions.displayTimes[i];
                VersionedLiveData deviceLock = DeviceCache.deviceLock;
                // The current luminance is read back from the cached wave-guide config, so only
                // the time changes.
                BrightScreenInfo build = BrightScreenInfo.newBuilder().setLuminance(DeviceCache.getWaveGuideConfig().getLuminance()).setTime(i2).build();
                AiModule connectionManager = BtConnectionRegistry.manager;
                connectionManager.getClass();
                // The command is sent only when the BLE session is ready, but saveBrightScreen and
                // the label update below run either way.
                if (BleSessionHolder.manager.isReady()) {
                    connectionManager.controller.setBrightScreen(build);
                }
                DeviceCache.saveBrightScreen(build, false);
                SettingOtherActivity.viewModel.timeText.set(SettingOptions.formatDisplayTime(SettingOptions.displayTimes[i]));
                this.dialog.dismiss();
                return;
            case 1:
                SettingOtherHolder settingOtherHolder2 = this.holder;
                settingOtherHolder2.getClass();
                if (!settingOtherHolder2.activity.ensureConnected("device_language_confirm")) {
                    this.dialog.dismiss();
                    return;
                }
                ArrayList arrayList = SettingOptions.SETTING_NOTIFY_APPS;
                // When the language list is empty, loadLanguages runs before the position indexes
                // it; the label comes from languageNames() at the same position, so both must keep
                // one order.
                if (arrayList.isEmpty()) {
                    SettingOptions.loadLanguages();
                }
                // Each LanguageBean carries the device command code that is both saved and sent.
                int i3 = ((LanguageBean) arrayList.get(i)).command;
                VersionedLiveData languageLock = DeviceCache.deviceLock;
                DeviceCache.saveLanguage(SetLanguageInfo.newBuilder().setLanguage(i3).build(), false);
                // In this branch the command goes to the manager after the local save, with no
                // readiness check here.
                BtConnectionRegistry.manager.setLanguage(i3);
                SettingOtherActivity.viewModel.levelText.set(SettingOptions.languageNames()[i]);
                this.dialog.dismiss();
                return;
            case 2:
                SettingOtherHolder settingOtherHolder3 = this.holder;
                AppDialog appDialog = this.dialog;
                SettingOtherActivity settingOtherActivity = settingOtherHolder3.activity;
                if (settingOtherActivity.ensureConnected("custom_ai_key_confirm")) {
                    AiModule aiModule = BtConnectionRegistry.manager;
                    AuthClock session = BleSessionHolder.manager;
                    boolean ready = session.isReady();
                    // Here the position itself is the mode sent to the device, and the same value
                    // is stored under setting_custom_ai_key.
                    if (ready) {
                        aiModule.controller.setAiButtonMode(i);
                    }
                    // If the session was not ready, nothing was sent, so the dialog closes without
                    // touching local state or the label.
                    if (!ready) {
                        appDialog.dismiss();
                        return;
                    }
                    VisionOtaAddressRequester aiButtonStore = AiButtonHolder.requester;
                    // Address and session id are captured once, and isCurrent checks them under
                    // the store's lock, so a session that changed meanwhile leaves the store and
                    // preferences untouched.
                    String address = session.getAddress();
                    long sessionId = session.getSessionId();
                    synchronized (aiButtonStore) {
                        // 仅在会话仍有效时更新本地状态
                        if (session.isCurrent(sessionId, address)) {
                            // Each accepted update bumps the generation and clears pending.
                            // Capability 1 records that the device accepts this setting.
                            aiButtonStore.generation++;
                            aiButtonStore.pending = false;
                            // The record keeps the mode, session id and normalised address, tying
                            // it to the session that accepted it.
                            aiButtonStore.state = new ConfigRecord(i, sessionId, true, VisionOtaAddressRequester.normalizeAddress(address));
                            DeviceCache.cacheDeviceAddress(address);
                            KeyValueStore prefs = PrefsHolder.prefs;
                            prefs.putInt(1, "device_custom_ai_key_capability");
                            prefs.putInt(i, "setting_custom_ai_key");
                            AppLog.logInfoDefault("AiButtonModeCallback, update local state mode=" + i + ", sessionId=" + sessionId);
                        }
                    }
                    Context context = settingOtherActivity;
                    // Mode 1 shows the custom label; any other mode shows the default label.
                    SettingOtherActivity.viewModel.customAiKeyText.set(i == 1 ? context.getString(R.string.setting_ai_key_custom) : context.getString(R.string.setting_ai_key_default));
                    appDialog.dismiss();
                    return;
                } else {
                    appDialog.dismiss();
                    return;
                }
            case 3:
                SettingOtherHolder settingOtherHolder4 = this.holder;
                AppDialog appDialog2 = this.dialog;
                SettingOtherActivity settingOtherActivity2 = settingOtherHolder4.activity;
                if (settingOtherActivity2.ensureConnected("automatic_shutdown_confirm")) {
                    // The position indexes autoPowerOffValues to get the minutes, which are sent,
                    // stored and used for the label.
                    int minutes = SettingOptions.autoPowerOffValues[i];
                    AiModule aiModule2 = BtConnectionRegistry.manager;
                    AuthClock session2 = BleSessionHolder.manager;
                    boolean ready2 = session2.isReady();
                    if (ready2) {
                        aiModule2.controller.setAutomaticShutdown(minutes);
                    }
                    // As in branch 2, a session that is not ready closes the dialog with no local
                    // change.
                    if (!ready2) {
                        appDialog2.dismiss();
                        return;
                    }
                    AutoShutdownState shutdownStore = AutoShutdownHolder.state;
                    String address2 = session2.getAddress();
                    long sessionId2 = session2.getSessionId();
                    synchronized (shutdownStore) {
                        // 仅在会话仍有效时更新本地状态
                        if (session2.isCurrent(sessionId2, address2)) {
                            // Mirrors the AI-button update: generation increases, pending clears,
                            // and the snapshot records the minutes with the current session id and
                            // normalised address.
                            shutdownStore.generation++;
                            shutdownStore.pending = false;
                            shutdownStore.config = new ConfigSnapshot(minutes, sessionId2, true, AutoShutdownState.normalizeAddress(address2));
                            DeviceCache.cacheDeviceAddress(address2);
                            KeyValueStore prefs2 = PrefsHolder.prefs;
                            prefs2.putInt(1, "device_auto_power_off_capability");
                            prefs2.putInt(minutes, "setting_auto_power_off_minutes");
                            AppLog.logInfoDefault("AutomaticShutdownTimeCallback, update local state minutes=" + minutes
                                    + ", sessionId=" + sessionId2);
                        }
                    }
                    // The label updates even if the session check inside the lock failed, since
                    // only readiness guards this point.
                    SettingOtherActivity.viewModel.autoPowerOffText.set(SettingOptions.formatAutoPowerOff(settingOtherHolder4.activity, minutes));
                    appDialog2.dismiss();
                    return;
                } else {
                    appDialog2.dismiss();
                    return;
                }
            // Reached for index 4 and for any other value not matched above.
            default:
                SettingOtherHolder settingOtherHolder5 = this.holder;
                settingOtherHolder5.getClass();
                if (!settingOtherHolder5.activity.ensureConnected("notification_display_time_confirm")) {
                    this.dialog.dismiss();
                    return;
                }
                int i4 = SettingOptions.displayTimes[i];
                VersionedLiveData notifyLock = DeviceCache.deviceLock;
                // The display on/off state is copied from the cached config so only the display
                // time changes; the time comes from the same displayTimes array as branch 0.
                MsgNotifyConfig build2 = MsgNotifyConfig.newBuilder().setState(DeviceCache.getWaveGuideConfig().isEnableMsgDisplay()).setMsgDisplayTime(i4).build();
                // Sent with no readiness check in this branch, then saved locally through
                // saveMsgNotify.
                BtConnectionRegistry.manager.setMsgNotify(build2);
                DeviceCache.saveMsgNotify(build2, false);
                SettingOtherActivity.viewModel.durationText.set(SettingOptions.formatDisplayTime(SettingOptions.displayTimes[i]));
                this.dialog.dismiss();
                return;
        }
    }
}

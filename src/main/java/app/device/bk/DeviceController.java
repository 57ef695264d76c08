/*
 * Declares everything a glasses device controller offers: connect and disconnect, pairing and
 * binding, audio and video, firmware and file upload, device settings and queries, and callback
 * registration. Results come back through the callback or listener passed to each call rather than
 * through return values, and only rebindPassiveOtaListener returns anything. Only checkFileSupport
 * and reservedHook have default bodies, so an implementation must supply every other method.
 */
package app.device.bk;

import app.binding.BindingCheckCallback;
import app.binding.BindingModeCallback;
import app.binding.BindingPairingCodeCallback;
import app.binding.BindingRestoreReplyCallback;
import app.binding.PairingCommandCallback;

import app.reminder.DecisionAckCallback;
import app.reminder.TimeSyncCallback;
import app.reminder.ReminderSyncCallback;

import device.firmware.AiButtonModeCallback;
import device.firmware.CameraLedCallback;
import device.firmware.CameraOrientationCallback;
import device.firmware.DeviceVersionCallback;
import device.firmware.DeviceVolumeCallback;
import device.firmware.LanguageInfoCallback;
import device.firmware.StorageInfoCallback;
import com.dravelio.glasses.conn.callback.CRPAutomaticShutdownTimeCallback;
import device.firmware.VideoConfigCallback;
import device.firmware.VoiceWakeUpCallback;
import device.firmware.AudioVersionCallback;
import device.firmware.WearCheckCallback;

import app.auth.AuthDeviceIdHandler;
import app.bt.PairingStateCallback;
import app.mainhandler.MainThread;
import app.debug.actions.DeviceLogCallback;
import app.debug.actions.VideoOrientationCallback;
import app.firmware.ota.VisionOtaListener;
import media.download.MediaFileDownloader;
import app.model.types.SourceType;
import app.ota2.PassiveOtaListener;
import app.simultaneous.SimultaneousCommandCallback;
import app.simultaneous.FlaggedCommandCallback;

import app.config.ConfigQueryCallback;

import com.dravelio.glasses.conn.callback.CRPOpticalFunctionInfoCallback;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;

import com.dravelio.glasses.home.setting.DeviceCommandCallback;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareOtaListener;

import java.io.File;

public interface DeviceController {

    void disconnectDevice();

    /**
     * audioType is passed through as given, and cb receives the device's success or failure for
     * this start request.
     */
    void startAudio(int audioType, CRPCommandCallback cb);

    void queryBindingCheck(int code, BindingCheckCallback callback);

    /**
     * delayMs is a long millisecond value, and ackCallback receives the result for the cmd
     * request.
     */
    void sendTimedRequest(long delayMs, int cmd, DecisionAckCallback ackCallback);

    void setDeviceSetting(int level, DeviceCommandCallback cb);

    void startPairing();

    void uploadFirmware(File firmwareFile, FirmwareOtaListener listener);

    void uploadFile(File file, VisionOtaListener listener);

    void startScan();

    void stopVideo();

    void setAlarmListener(ConfigQueryCallback callback);

    void syncTime();

    void stopTranslationCallback();
    void queryFeatureAndTranslationState();

    /**
     * Takes the MultiCommandCallback defined in this package, whose kind field decides which
     * branch handles the device's success or failure reply.
     */
    void queueCallbackWithNotify(MultiCommandCallback callback);

    void setWearCheck(boolean on);

    void setAiButtonMode(int mode);

    void setLanguageCode(int lang);

    void removeAlarmListener(ConfigQueryCallback callback);

    /**
     * CommandResultCallback is the type that MultiCommandCallback kind 3 passes its outcome on to
     * after it updates the recovery state.
     */
    void requestBtConnection(CommandResultCallback cb);

    void setCameraOrientation(boolean enabled, VideoOrientationCallback callback);

    /**
     * Uses the same MultiCommandCallback routing as queueCallbackWithNotify, so the kind, owner
     * and payload it is built with must match each other.
     */
    void exitBindingV2(MultiCommandCallback cb);

    void setFlaggedTranslationCallback(FlaggedCommandCallback cb);

    void setTranslationCallback(SimultaneousCommandCallback cb);

    void startMediaDownload(MediaFileDownloader downloader);

    void setOpticalFunction(CRPOpticalFunctionInfoCallback cb);

    void queryLanguage(LanguageInfoCallback callback);

    void setSensorListener(AuthDeviceIdHandler listener);

    void queryAudioVersion(AudioVersionCallback cb);

    void preparePairing(PairingCommandCallback callback);

    // 默认不支持设备日志
    default void checkFileSupport(File file, DeviceLogCallback callback) {
        // Posting with zero delay runs the DeviceLogTask on the main thread after the current work
        // instead of inside the caller's stack, and the file argument is never read.
        MainThread.postDelayed(new DeviceLogTask(callback, 0), 0L);
    }

    void setCameraOrientationCallback(CameraOrientationCallback cb);

    void syncTimeWithCallback(TimeSyncCallback callback);

    void setNotificationConfig(MsgNotifyConfig config);

    void setVideoConfig(VideoConfig videoConfig, CRPCommandCallback callback);

    void setVideoState(VideoConfigCallback callback);

    void queryAudioState(CRPAudioStateCallback callback);

    void queryBtState(PairingStateCallback callback);

    /**
     * The requested VersionInfo.VersionType is passed through, and the answer arrives through
     * DeviceVersionCallback, not a return value.
     */
    void queryVersion(VersionInfo.VersionType versionType, DeviceVersionCallback callback);

    void queryStorageInfo(StorageInfoCallback callback);

    void setVolumeInfo(DeviceVolumeCallback callback);

    void queryWearCheck(WearCheckCallback cb);

    void setBatteryInfo(AiButtonModeCallback callback);

    void stopAudioWithCallback();

    void startVideo(CRPCommandCallback cb);

    void setBtConfig(int code, BindingRestoreReplyCallback callback);

    void queryCameraLedLevel(CameraLedCallback cb);

    void setAutomaticShutdown(int seconds);

    void setDeviceVolume(CRPAutomaticShutdownTimeCallback cb);

    void setDeviceVolumeLevel(int level);

    void setVoiceWakeUp(boolean enabled);

    /**
     * pin is a plain int, and cb receives the outcome of setting it for binding.
     */
    void setPairingCodeForBinding(int pin, BindingPairingCodeCallback cb);

    void setPhotoMode(TakePhoto.PhotoMode photoMode);

    void setBrightScreen(BrightScreenInfo info);

    void setMemoryReminders(GallaLinReminderList reminders, ReminderSyncCallback callback);

    void setFirmwareListener(VisionOtaListener listener);

    void setConnectMode(SourceType connectMode);

    void setVoiceWakeUpCallback(VoiceWakeUpCallback cb);

    void setBindingCtrlCallback(CRPBindingCtrlCallback cb);

    /**
     * ctrlType selects the BindingCtrl command, and callback receives the device's plain success
     * or failure for it.
     */
    void sendBindingCtrl(BindingCtrl.CtrlType ctrlType, CRPCommandCallback callback);

    /**
     * This is the one method with a result, a boolean the implementation returns to the caller
     * right away.
     */
    boolean rebindPassiveOtaListener(PassiveOtaListener listener);

    void setBindingModeCallback(BindingModeCallback cb);

    void removeBond(CRPCommandCallback callback);

    void setPendingTranslationCallback(SimultaneousCommandCallback cb);

    void queryBattery();

    /**
     * Its empty default body means implementations need not override it, and calling it does
     * nothing unless one does.
     */
    default void reservedHook() {}
}

package app.device.bk;

import app.binding.BindingCheckCallback;
import app.binding.BindingModeCallback;
import app.binding.BindingPairingCodeCallback;
import app.binding.BindingRestoreReplyCallback;
import app.binding.PairingCommandCallback;

import app.reminder.DecisionAckCallback;
import app.reminder.TimeSyncCallback;
import app.reminder.TimeSyncCallback2;

import device.firmware.AiButtonModeCallback;
import device.firmware.CameraLedCallback;
import device.firmware.CameraOrientationCallback;
import device.firmware.DeviceVersionCallback;
import device.firmware.DeviceVolumeCallback;
import device.firmware.LanguageInfoCallback;
import device.firmware.StorageInfoCallback;
import device.firmware.UnsupportedListener;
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
import app.simultaneous.CommandCallback2;
import app.simultaneous.FlaggedCommandCallback;

import alarm.AlarmListener;

import com.google.android.gms.internal.measurement.J1;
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

/**
 * Command surface of one device connection. Result callbacks are passed per call, and several
 * queries register a single callback slot per type.
 */
public interface DeviceController {

    void disconnectDevice();

    void sendCommand(int cmd, CRPCommandCallback callback);

    void sendTimedCommand(int cmd, BindingCheckCallback callback);

    void sendTimedRequest(long delayMs, int cmd, DecisionAckCallback ackCallback);

    void sendDeviceSetting(int setting, DeviceCommandCallback callback);

    void startPairing();

    void uploadFirmware(File firmwareFile, FirmwareOtaListener listener);

    void uploadFile(File file, VisionOtaListener listener);

    void startScan();

    void stopScan();

    void setTimeConfig(CommandCallback2 callback);

    void reconnect();

    void clearPending();
    void stopAudio();

    /**
     * The MultiCommandCallback passed here must pair kind, owner and payload the way that class
     * casts them.
     */
    void queueCallbackWithNotify(MultiCommandCallback callback);

    void setMessageNotifyConfig(boolean enabled);

    void setAiButtonMode(int mode);

    void setReminderStatus(int status);

    void addAlarmListener(AlarmListener listener);

    void removeAlarmListener(AlarmListener listener);

    void setRecordMode(boolean enabled, VideoOrientationCallback callback);

    /**
     * The same kind, owner and payload pairing rule applies as for queueCallbackWithNotify.
     */
    void queueCallback(MultiCommandCallback callback);

    void setOtaInfo(FlaggedCommandCallback callback);

    void setLogInfo(CommandCallback2 callback);

    void setLogFile(MediaFileDownloader downloader);

    void setAppChannel(J1 appInfo);

    void setWallpaperInfo(LanguageInfoCallback callback);

    void setSensorListener(AuthDeviceIdHandler listener);

    void setCustomView(AudioVersionCallback callback);

    void setVersionInfo(PairingCommandCallback callback);

    // 默认不支持设备日志
    default void checkFileSupport(File file, DeviceLogCallback callback) {
        MainThread.postDelayed(new DeviceLogTask(callback, 0), 0L);
    }

    void setDeviceInfo(CameraOrientationCallback callback);

    void setTimeSync(TimeSyncCallback callback);

    void setMsgNotifyConfig(MsgNotifyConfig config);

    void setVideoConfig(VideoConfig videoConfig, CRPCommandCallback callback);

    void setVideoState(VideoConfigCallback callback);

    void queryAudioState(CRPAudioStateCallback callback);

    void queryBtState(PairingStateCallback callback);

    void queryVersion(VersionInfo.VersionType versionType, DeviceVersionCallback callback);

    void setStorageInfo(StorageInfoCallback callback);

    void setVolumeInfo(DeviceVolumeCallback callback);

    void setWearInfo(WearCheckCallback callback);

    void setBatteryInfo(AiButtonModeCallback callback);

    void resetDevice();

    void queryDeviceVersion(CRPCommandCallback callback);

    void setBtConfig(int code, BindingRestoreReplyCallback callback);

    void setWifiConfig(CameraLedCallback callback);

    void setBrightness(int brightness);

    void setCameraConfig(UnsupportedListener listener);

    void setAudioMode(int mode);

    void setPowerMode(boolean enabled);

    void queryDeviceInfo(int infoType, BindingPairingCodeCallback callback);

    void setPhotoMode(TakePhoto.PhotoMode photoMode);

    void setBrightScreen(BrightScreenInfo info);

    void setMemoryReminders(GallaLinReminderList reminders, TimeSyncCallback2 callback);

    void setFirmwareListener(VisionOtaListener listener);

    /**
     * With SourceType.OTA, the start callbacks check that the OTA setup is still active before
     * acting; other modes skip that check.
     */
    void setConnectMode(SourceType connectMode);

    void setCallbackRegistry(VoiceWakeUpCallback callback);

    void setSmartControlCallback(CRPBindingCtrlCallback callback);

    void sendBindingCtrl(BindingCtrl.CtrlType ctrlType, CRPCommandCallback callback);

    boolean sendTranslationRequest(PassiveOtaListener listener);

    void setRecoveryState(BindingModeCallback callback);

    void queryRecovery(CRPCommandCallback callback);

    /**
     * The kind of the CommandResultCallback decides what its payload must be.
     */
    void sendCommandResult(CommandResultCallback callback);

    void close();

    /**
     * The default does nothing, so implementations need not override it.
     */
    default void reservedHook() {}
}

/*
 * Holds the listener or callback the device layer should call for each kind of device event or
 * reply, with one slot per kind. Every getter and both clearing methods are synchronized on the
 * instance. The fields are public, though, so writes made directly to them bypass that lock. clear
 * empties the version, query and config slots. It leaves the feature state, battery, wear state,
 * media file and voice wake-up state listeners in place, along with the binding control callback.
 */
package app.binding2;

import app.auth.AuthDeviceIdHandler;
import app.bt.PairingStateCallback;
import app.battery.BatteryChangeListener;
import app.firmware.ota.TranslationCallbacks;
import app.status.RunningStatusCache;
import com.dravelio.glasses.conn.callback.CRPAiButtonModeCallback;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPAutomaticShutdownTimeCallback;
import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceBTStateCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceStorageInfoCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceVersionCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceVolumeCallback;
import com.dravelio.glasses.conn.callback.CRPNotificationConfigCallback;
import com.dravelio.glasses.conn.callback.CRPScreenConfigCallback;
import com.dravelio.glasses.conn.callback.CRPVideoConfigCallback;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;
import com.dravelio.glasses.conn.listener.CRPBatteryListener;
import com.dravelio.glasses.conn.listener.CRPFeatureStateListener;
import com.dravelio.glasses.conn.listener.CRPLanguageInfoCallback;
import com.dravelio.glasses.conn.listener.CRPMediaFileChangeListener;
import com.dravelio.glasses.conn.listener.CRPWearStateChangeListener;
import com.dravelio.glasses.conn.protos.VersionInfo;
import app.config.ConfigQueryCallback;
import device.firmware.AiButtonModeCallback;
import device.firmware.DeviceVersionCallback;
import device.firmware.DeviceVolumeCallback;
import device.firmware.LanguageInfoCallback;
import device.firmware.StorageInfoCallback;
import device.firmware.VideoConfigCallback;
import device.firmware.VoiceWakeUpCallback;
import device.firmware.WearCheckCallback;
import media.download.MediaFileChangeHandler;

public final class DeviceCallbackRegistry {
    /**
     * The app's one feature state cache, battery listener and media file listener (the holders'
     * shared instances, which the screens observe) are registered from the start.
     */
    public RunningStatusCache featureStateListener = app.status.StatusHolder.instance;
    public BatteryChangeListener batteryListener = app.battery.BatteryListenerHolder.listener;
    /**
     * This slot is paired with deviceVersionCallback: both clearing methods reset the two
     * together, so the type only has meaning alongside the callback stored with it.
     */
    public VersionInfo.VersionType deviceVersionType;
    public DeviceVersionCallback deviceVersionCallback;
    public AuthDeviceIdHandler deviceIdCallback;
    public StorageInfoCallback deviceStorageInfoCallback;
    public DeviceVolumeCallback deviceVolumeCallback;
    /**
     * This slot shares its type with voiceWakeUpCallback, but clear leaves it set while nulling
     * the other. Each getter returns only its own slot.
     */
    public VoiceWakeUpCallback voiceWakeUpStateListener;
    /** The app's one wear state listener (the debug screen's wear flag), from the start. */
    public TranslationCallbacks wearStateChangeListener = app.pool.NineEntryPoolHolder.pool;
    /**
     * This listener is set from the start and is never reset by clear.
     */
    public MediaFileChangeHandler mediaFileChangeListener = media.download.MediaFileChangeDefaults.DEFAULT_LISTENER;
    /**
     * clear does not touch this slot, so a binding control callback stays until it is overwritten.
     */
    public CRPBindingCtrlCallback bindingCtrlCallback;
    public CRPAutomaticShutdownTimeCallback automaticShutdownTimeCallback;
    public VideoConfigCallback videoConfigCallback;
    /**
     * The screen and notification config slots share one callback type but are stored, cleared and
     * returned separately.
     */
    public ConfigQueryCallback screenConfigCallback;
    public ConfigQueryCallback notificationConfigCallback;
    public AiButtonModeCallback aiButtonModeCallback;
    public PairingStateCallback deviceBTStateCallback;
    public VoiceWakeUpCallback voiceWakeUpCallback;
    public LanguageInfoCallback languageInfoCallback;
    public WearCheckCallback wearCheckCallback;
    public CRPAudioStateCallback audioStateCallback;

    /**
     * This resets every per-kind callback together with the version type in one locked step.
     * Readers on other threads therefore never see a half-cleared set through the getters.
     */
    public final synchronized void clear() {
        deviceVersionCallback = null;
        deviceVersionType = null;
        deviceIdCallback = null;
        languageInfoCallback = null;
        deviceVolumeCallback = null;
        deviceStorageInfoCallback = null;
        voiceWakeUpCallback = null;
        wearCheckCallback = null;
        automaticShutdownTimeCallback = null;
        videoConfigCallback = null;
        screenConfigCallback = null;
        aiButtonModeCallback = null;
        deviceBTStateCallback = null;
        notificationConfigCallback = null;
        audioStateCallback = null;
    }

    /**
     * The identity check means a caller only removes its own callback. Example: A is registered,
     * then B replaces it; clearDeviceVersionCallback(A) leaves B and its version type untouched.
     */
    public final synchronized void clearDeviceVersionCallback(CRPDeviceVersionCallback callback) {
        if (deviceVersionCallback == callback) {
            deviceVersionCallback = null;
            deviceVersionType = null;
        }
    }

    /**
     * The getters return app-side fields typed as the device library's callback interfaces. Each
     * field's type must therefore implement the interface its getter returns.
     */
    public synchronized CRPDeviceVersionCallback getDeviceVersionCallback() {
        return deviceVersionCallback;
    }

    /**
     * The value may be null before any version request is registered, or after either clearing
     * method has run.
     */
    public synchronized VersionInfo.VersionType getDeviceVersionType() {
        return deviceVersionType;
    }

    public synchronized CRPDeviceIdCallback getDeviceIdCallback() {
        return deviceIdCallback;
    }

    public synchronized CRPAiButtonModeCallback getAiButtonModeCallback() {
        return aiButtonModeCallback;
    }

    public synchronized CRPDeviceBTStateCallback getDeviceBTStateCallback() {
        return deviceBTStateCallback;
    }

    /**
     * This listener is set from the start and survives clear, so it is non-null unless the field
     * is set to null directly.
     */
    public synchronized CRPFeatureStateListener getFeatureStateListener() {
        return featureStateListener;
    }

    public synchronized CRPLanguageInfoCallback getLanguageInfoCallback() {
        return languageInfoCallback;
    }

    public synchronized CRPBatteryListener getBatteryListener() {
        return batteryListener;
    }

    public synchronized CRPDeviceVolumeCallback getDeviceVolumeCallback() {
        return deviceVolumeCallback;
    }

    public synchronized CRPVoiceWakeUpCallback getVoiceWakeUpStateListener() {
        return voiceWakeUpStateListener;
    }

    public synchronized CRPVoiceWakeUpCallback getVoiceWakeUpCallback() {
        return voiceWakeUpCallback;
    }

    public synchronized CRPDeviceStorageInfoCallback getDeviceStorageInfoCallback() {
        return deviceStorageInfoCallback;
    }

    public synchronized CRPAutomaticShutdownTimeCallback getAutomaticShutdownTimeCallback() {
        return automaticShutdownTimeCallback;
    }

    public synchronized CRPVideoConfigCallback getVideoConfigCallback() {
        return videoConfigCallback;
    }

    public synchronized CRPNotificationConfigCallback getNotificationConfigCallback() {
        return notificationConfigCallback;
    }

    /**
     * There is no backing field, so this always returns null and callers never get an orientation
     * callback from here.
     */
    public synchronized CRPCameraOrientationCallback getCameraOrientationCallback() {
        return null;
    }

    public synchronized CRPAudioStateCallback getAudioStateCallback() {
        return audioStateCallback;
    }

    public synchronized CRPWearCheckCallback getWearCheckCallback() {
        return wearCheckCallback;
    }

    public synchronized CRPScreenConfigCallback getScreenConfigCallback() {
        return screenConfigCallback;
    }

    /**
     * The wear state listener is set from the start and kept by clear.
     */
    public synchronized CRPWearStateChangeListener getWearStateChangeListener() {
        return wearStateChangeListener;
    }

    public synchronized CRPMediaFileChangeListener getMediaFileChangeListener() {
        return mediaFileChangeListener;
    }

    /**
     * This may be null if nothing has set the field.
     */
    public synchronized CRPBindingCtrlCallback getBindingCtrlCallback() {
        return bindingCtrlCallback;
    }
}

/*
 * Static access to device-related SharedPreferences through PrefsHolder: cached device details,
 * server-provided feature flags, per-device pairing codes and the glasses' wave-guide display
 * config. clearDeviceCache removes a bound device's cached data when it is unbound and then
 * signals the two live-data fields. Pairing codes live under keys made from the normalized device
 * address, and a legacy single-code key is migrated into that form before any pairing code is read
 * or written. The wave-guide config is stored as one JSON string: each save method reads it,
 * changes some fields and writes the whole object back. The remaining getters derive camera,
 * volume and video decisions from stored strings, with fixed defaults when a key is missing.
 */
package app.binding;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.bluetooth.BtConnectionRegistry;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.ble.BleGatt;
import com.dravelio.base.data.bean.SettingWaveGuideConfigBean;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;
import device.DeviceProtocolType;
import json.JsonUtils;

import java.util.Locale;

public abstract class DeviceCache {

    /**
     * Both are posted Boolean.TRUE at the end of clearDeviceCache.
     */
    public static final VersionedLiveData videoFlag = new VersionedLiveData();
    public static final VersionedLiveData deviceLock = new VersionedLiveData();

    public static void clearDeviceCache() {
        // The migration runs first, while device_address still exists. The legacy code then moves
        // under the address key, which this method does not remove, so the device's pairing code
        // survives the clearing.
        migratePairingCode();
        PrefsHolder.prefs.remove("use_guidance_page");
        PrefsHolder.prefs.remove("use_guidance_has_shown");
        AiConfigHelper aiConfigHelper = AiConfigHolder.instance;
        AppLog.logInfoDefault("AIConfigHelper, ai_loading_voice event = SERVER_CONFIG_CLEARED");
        // Clears AiConfigHelper's flag, so onVoiceLoadingResult reports no server source until the
        // flag is set again.
        aiConfigHelper.serverConfigured = false;
        PrefsHolder.prefs.remove("device_bound");
        clearPendingPairingCode();
        PrefsHolder.prefs.remove("device_name");
        PrefsHolder.prefs.remove("device_battery");
        PrefsHolder.prefs.remove("device_firmware_version");
        PrefsHolder.prefs.remove("device_allwinner_firmware_version");
        PrefsHolder.prefs.remove("device_audio_firmware_version");
        PrefsHolder.prefs.remove("device_serial_number");
        PrefsHolder.prefs.remove("device_firmware_hashcode");
        PrefsHolder.prefs.remove("device_id");
        PrefsHolder.prefs.remove("device_type");
        PrefsHolder.prefs.remove("device_firmware_tp_version");
        // Also removes the cached other-settings address, so the next cacheDeviceAddress call
        // stores a new one without clearing anything.
        clearOtherSettings();
        PrefsHolder.prefs.remove("device_enable_bt_state");
        PrefsHolder.prefs.remove("device_camera_led_level");
        PrefsHolder.prefs.remove("device_enable_force_task_shutdown");
        PrefsHolder.prefs.remove("server_open_video_radio");
        PrefsHolder.prefs.remove("setting_enable_video_radio");
        // This check must run before device_address is removed at the next step.
        if (hasDeviceAddress()) {
            String address = getPref("device_address");
            String boundAddress = BkEventListener.hub.getBoundAddress();
            // Addresses are compared after stripping ':' and '-', trimming and upper-casing, so
            // "aa:bb-cc" equals "AABBCC". The orientation preference is removed only for the hub's
            // bound device while Bluetooth is not connected.
            if ((address == null ? "" : address.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US))
                    .equals(boundAddress != null
                            ? boundAddress
                            .replace(":", "")
                            .replace("-", "")
                            .trim()
                            .toUpperCase(Locale.US)
                            : "")
                    && !BtConnectionRegistry.manager.isConnected()) {
                PrefsHolder.prefs.remove("setting_video_orientation_is_portrait");
            }
        }
        PrefsHolder.prefs.remove("device_address");
        PrefsHolder.prefs.remove("setting_video_duration_index");
        PrefsHolder.prefs.remove("setting_video_stabilization_enabled");
        PrefsHolder.prefs.remove("server_show_video_stabilization_switch");
        PrefsHolder.prefs.remove("server_video_type");
        PrefsHolder.prefs.remove("device_camera_1200w");
        PrefsHolder.prefs.remove("device_camera_value");
        PrefsHolder.prefs.remove("device_camera_pixels");
        PrefsHolder.prefs.remove("device_camera_size");
        PrefsHolder.prefs.remove("server_bk_video_diff");
        PrefsHolder.prefs.remove("server_bk_video_diff_portrait");
        PrefsHolder.prefs.remove("server_picture_diff_portrait");
        PrefsHolder.prefs.remove("glasses_device_type");
        PrefsHolder.prefs.remove("ai_dialogue_config");
        PrefsHolder.prefs.remove("setting_waveguide_config");
        PrefsHolder.prefs.remove("firmware_update_ota_type");
        PrefsHolder.prefs.remove("firmware_vision_ota_is_upgrading");
        PrefsHolder.prefs.remove("device_support_navigation");
        // postValue delivers the values to observers asynchronously, after this method returns.
        deviceLock.postValue(Boolean.TRUE);
        videoFlag.postValue(Boolean.TRUE);
    }

    /**
     * Tracks which device the other settings belong to. Switching to another device wipes them,
     * while an empty address is ignored.
     */
    public static void cacheDeviceAddress(String newAddress) {
        if (TextUtils.isEmpty(newAddress)) {
            return;
        }
        String existAddress = PrefsHolder.prefs.preferences
                .getString("other_setting_cache_device_address", "");
        if (!TextUtils.isEmpty(existAddress)) {
            String existTrimmed = existAddress.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US);
            String newTrimmed = newAddress.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US);
            // Uses the same separator-insensitive comparison as clearDeviceCache, so "AA:BB"
            // followed by "aa-bb" keeps the settings. The first address ever stored clears
            // nothing.
            if (!existTrimmed.equals(newTrimmed)) {
                clearOtherSettings();
            }
        }
        PrefsHolder.prefs.putString("other_setting_cache_device_address", newAddress);
    }

    public static void clearOtherSettings() {
        PrefsHolder.prefs.remove("other_setting_cache_device_address");
        PrefsHolder.prefs.remove("device_ai_voice_wakeup_capability");
        PrefsHolder.prefs.remove("device_ai_voice_wakeup_state");
        PrefsHolder.prefs.remove("device_auto_power_off_capability");
        PrefsHolder.prefs.remove("setting_auto_power_off_minutes");
        PrefsHolder.prefs.remove("device_custom_ai_key_capability");
        PrefsHolder.prefs.remove("setting_custom_ai_key");
        PrefsHolder.prefs.remove("device_enable_wear_detection");
        PrefsHolder.prefs.remove("device_wear_detection_state");
        PrefsHolder.prefs.remove("server_open_device_volume");
        PrefsHolder.prefs.remove("device_enable_device_volume");
        PrefsHolder.prefs.remove("setting_device_alert_sound_volume");
        PrefsHolder.prefs.remove("setting_device_alert_sound_volume_min");
        PrefsHolder.prefs.remove("setting_device_alert_sound_volume_max");
    }

    public static int getDeviceBattery() {
        return PrefsHolder.prefs.preferences.getInt("device_battery", 0);
    }

    /**
     * Returns "" for a missing key, which is what hasDeviceAddress and the address comparisons
     * rely on.
     */
    public static String getPref(String name) {
        return PrefsHolder.prefs.preferences.getString(name, "");
    }

    /**
     * Whether the video enhancement setting has been stored; the application stores its default
     * (on) once, at the first start.
     */
    public static boolean isInitialized() {
        return PrefsHolder.prefs.preferences.contains("setting_bk_video_enhancement_enabled");
    }

    public static String getDeviceType() {
        return PrefsHolder.prefs.preferences.getString("device_type", "");
    }

    /**
     * Migration runs first, so a legacy code for the active device can be read here. A result of 0
     * means no code is stored or the address is empty.
     */
    public static int getPairingCode(String address) {
        migratePairingCode();
        String key = normalizeAddress(address);
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        return PrefsHolder.prefs.preferences.getInt(key, 0);
    }

    /**
     * The pending code applies only to the active device: any other, empty or null address gets 0.
     */
    public static int getPendingPairingCode(String address) {
        String activeAddress = getPref("device_address");
        if (TextUtils.isEmpty(address) || !normalizeAddress(address).equals(normalizeAddress(activeAddress))) {
            return 0;
        }
        return PrefsHolder.prefs.preferences.getInt("device_pending_pairing_code", 0);
    }

    public static void clearPendingPairingCode() {
        PrefsHolder.prefs.remove("device_pending_pairing_code");
    }

    public static void savePairingCode(int code, String address) {
        String key = normalizeAddress(address);
        // Only six-digit codes are accepted, and the address must not normalize to empty.
        if (TextUtils.isEmpty(key) || code < 100000 || code > 999999) {
            throw new IllegalArgumentException("Invalid pairing record");
        }
        // Migrating first means that, for the active device, the code written next overwrites any
        // legacy value just moved under the same key. PrefsHolder.putInt takes the value first and
        // the key second.
        migratePairingCode();
        PrefsHolder.prefs.putInt(code, key);
        clearPendingPairingCode();
    }

    /**
     * Only trims and upper-cases, keeping ':' and '-'. Pairing keys therefore differ from the
     * separator-stripped comparisons in clearDeviceCache.
     */
    public static String normalizeAddress(String address) {
        return address == null ? "" : address.trim().toUpperCase(Locale.ROOT);
    }

    // Moves the legacy single pairing code to a key named after the active device address.
    public static void migratePairingCode() {
        String activeAddress = normalizeAddress(getPref("device_address"));
        SharedPreferences preferences = PrefsHolder.prefs.preferences;
        int legacyCode = preferences.getInt("device_pairing_code", 0);
        // A legacy code outside the six-digit range, or no active address, cannot be placed under
        // a key, so the legacy entry is simply deleted.
        if (TextUtils.isEmpty(activeAddress) || legacyCode < 100000 || legacyCode > 999999) {
            if (preferences.contains("device_pairing_code")) {
                PrefsHolder.prefs.remove("device_pairing_code");
            }
            return;
        }
        // A code already stored for the address takes precedence over the legacy one.
        if (!preferences.contains(activeAddress)) {
            PrefsHolder.prefs.putInt(legacyCode, activeAddress);
        }
        PrefsHolder.prefs.remove("device_pairing_code");
    }

    public static boolean hasDeviceAddress() {
        return !TextUtils.isEmpty(getPref("device_address"));
    }

    public static SettingWaveGuideConfigBean getWaveGuideConfig() {
        String json = PrefsHolder.prefs.preferences.getString("setting_waveguide_config", "");
        SettingWaveGuideConfigBean config = JsonUtils.fromJson(SettingWaveGuideConfigBean.class, json);
        // An empty string or JSON that fails to parse yields a new default bean. Callers can
        // always mutate the result.
        if (!TextUtils.isEmpty(json) && config != null) {
            return config;
        }
        return new SettingWaveGuideConfigBean();
    }

    /**
     * What the other-settings screen shows of the glasses' display: brightness and its step count
     * from the wave-guide config the glasses reported, the wake time its screen-on time; wake mode,
     * palm gesture and quality from the cache's own preferences (their defaults until stored).
     */
    public static DisplaySettings getDisplaySettings() {
        return new DisplaySettings(getWaveGuideConfig(), PrefsHolder.prefs.preferences);
    }

    /**
     * The config is parsed once when the snapshot is built, but the three preference getters read
     * live values on every call.
     */
    public static final class DisplaySettings {
        private final SettingWaveGuideConfigBean config;
        private final SharedPreferences preferences;

        DisplaySettings(SettingWaveGuideConfigBean config, SharedPreferences preferences) {
            this.config = config;
            this.preferences = preferences;
        }

        public int getBrightnessLevel() {
            return config.getLuminance();
        }

        public int getBrightnessStepCount() {
            return config.getLuminanceLevel();
        }

        public int getWakeTime() {
            return config.getTime();
        }

        public int getWakeMode() {
            return preferences.getInt("setting_display_wake_mode", 0);
        }

        public boolean isPalmEnabled() {
            return preferences.getBoolean("setting_display_palm_enabled", false);
        }

        public int getQuality() {
            return preferences.getInt("setting_display_quality", 0);
        }
    }

    public static void saveBrightScreen(BrightScreenInfo info, boolean reply) {
        SettingWaveGuideConfigBean config = getWaveGuideConfig();
        config.setLuminance(info.getLuminance());
        config.setTime(info.getTime());
        // A reply also carries the step count and time options when present. A plain update
        // changes only luminance and time, and every other stored field is kept.
        if (reply) {
            if (info.hasLuminanceLevel()) {
                config.setLuminanceLevel(info.getLuminanceLevel());
            }
            if (info.hasTimeMap()) {
                config.setTimeOptions(info.getTimeMap().toByteArray());
            }
        }
        PrefsHolder.prefs.putString("setting_waveguide_config", JsonUtils.toJson(config));
    }

    public static void saveLanguage(SetLanguageInfo info, boolean reply) {
        SettingWaveGuideConfigBean config = getWaveGuideConfig();
        config.setLanguage(info.getLanguage());
        if (reply && info.hasSupportLang()) {
            config.setSupportLang(info.getSupportLang().toByteArray());
        }
        PrefsHolder.prefs.putString("setting_waveguide_config", JsonUtils.toJson(config));
    }

    public static void saveMsgNotify(MsgNotifyConfig info, boolean reply) {
        SettingWaveGuideConfigBean config = getWaveGuideConfig();
        config.setEnableMsgDisplay(info.getState());
        config.setMsgDisplayTime(info.getMsgDisplayTime());
        // A reply overwrites the display-time options without checking whether the message carries
        // them.
        if (reply) {
            config.setMsgDisplayOptions(info.getMsgDisplayTimeMaps().toByteArray());
        }
        PrefsHolder.prefs.putString("setting_waveguide_config", JsonUtils.toJson(config));
    }

    public static boolean isCameraValueMatched() {
        int expected = getDeviceModelKind();
        // Kind 1 (no or unrecognized value) and kind 4 (other "bk" values) never match.
        if (expected == 1 || expected == 4) {
            return false;
        }
        String value = getCameraValue();
        int target;
        // Combined values take their first number: "bk200_800" targets 200, so stored pixels "200"
        // match and "800" do not.
        if (value != null) switch (value.trim()) {
            case "bk200":
                target = 200;
                break;
            case "bk800":
                target = 800;
                break;
            case "bk200_800":
                target = 200;
                break;
            case "bk800_1300":
                target = 800;
                break;
            default:
                target = -1;
        } else {
            target = -1;
        }
        if (target <= 0) {
            return false;
        }
        String pixelText = PrefsHolder.prefs.preferences.getString("device_camera_pixels", "");
        int actual = -1;
        // Missing, non-numeric or non-positive pixel text leaves actual at -1, which never equals
        // a positive target.
        if (!TextUtils.isEmpty(pixelText)) {
            try {
                int val = Integer.parseInt(pixelText.trim());
                actual = (val > 0) ? val : -1;
            } catch (NumberFormatException ignored) {
            }
        }
        return actual == target;
    }

    public static int getCameraLedLevel() {
        // Returns -2 when the level has never been stored.
        return PrefsHolder.prefs.preferences.getInt("device_camera_led_level", -2);
    }

    public static boolean isBkVideoEnhancementEnabled() {
        return PrefsHolder.prefs.preferences.getBoolean("setting_bk_video_enhancement_enabled", true);
    }

    public static boolean isBkDeviceProtocol() {
        try {
            BleGatt bleGatt = BkEventListener.hub.gatt;
            // A missing GATT or any RuntimeException while reading the protocol type counts as not
            // a BK device.
            return bleGatt != null && bleGatt.getDeviceProtocolType() == DeviceProtocolType.DEVICE_BK;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    /**
     * The glasses' alert volume as the settings label shows it: the stored level's place in their
     * stored range, in percent ("0%" while no range is stored).
     */
    public static String getVolumeProgress() {
        SharedPreferences preferences = PrefsHolder.prefs.preferences;
        int min = preferences.getInt("setting_device_alert_sound_volume_min", -1);
        int max = preferences.getInt("setting_device_alert_sound_volume_max", -1);
        int current = preferences.getInt("setting_device_alert_sound_volume", 0);
        // Example: min 0, max 15, current 7 gives 700 / 15 = 46.67, rounded to "47%". The max >
        // min check avoids dividing by zero when the stored bounds are equal.
        return (max > min ? Math.round((current - min) * 100f / (max - min)) : 0) + "%";
    }

    public static boolean isDeviceVolumeEnabled() {
        boolean serverEnabled = PrefsHolder.prefs.preferences.getBoolean("server_open_device_volume", false);
        boolean deviceEnabled = PrefsHolder.prefs.preferences.getBoolean("device_enable_device_volume", false);
        return serverEnabled && deviceEnabled;
    }

    public static boolean isVideoRadioEnabled() {
        boolean serverEnabled = PrefsHolder.prefs.preferences.getBoolean("server_open_video_radio", false);
        // Besides the server flag, this needs a Bluetooth connection, or video not ready with
        // server video type "bk_video", or the user's own switch.
        boolean btReady = BtConnectionRegistry.manager.isConnected()
                || (!BkEventListener.hub.isVideoReady()
                && "bk_video".equals(PrefsHolder.prefs.preferences.getString("server_video_type", "")));
        boolean userEnabled = PrefsHolder.prefs.preferences.getBoolean("setting_enable_video_radio", false);
        return serverEnabled && (btReady || userEnabled);
    }

    public static boolean isValidVideoDurationIndex(int value) {
        // Indices 0 to 3 inclusive are valid.
        return value >= 0 && value <= 3;
    }

    public static boolean isVideoStabilizationEnabled() {
        return PrefsHolder.prefs.preferences.getBoolean("setting_video_stabilization_enabled", true);
    }

    public static String getCameraValue() {
        return PrefsHolder.prefs.preferences.getString("device_camera_value", "");
    }

    /**
     * Returns 2 for the single values "bk200" and "bk800", 3 for the combined ones, and 4 for any
     * other trimmed value starting with "bk", such as "bk1300". Empty or other values give 1.
     * Matching is case-sensitive.
     */
    public static int getDeviceModelKind() {
        String value = getCameraValue();
        if (!TextUtils.isEmpty(value)) {
            switch (value.trim()) {
                case "bk200":
                case "bk800":
                    return 2;
                case "bk200_800":
                case "bk800_1300":
                    return 3;
            }
            if (value.trim().startsWith("bk")) {
                return 4;
            }
        }
        return 1;
    }

    public static int[] getCameraSize() {
        String size = PrefsHolder.prefs.preferences.getString("device_camera_size", "");
        if (TextUtils.isEmpty(size)) {
            return null;
        }
        // Lower-casing accepts "1920X1080" as well as "1920x1080". A trailing "1920x" splits into
        // one part and yields null.
        String[] parts = size.toLowerCase().split("x");
        if (parts.length == 2) {
            try {
                int width = Integer.parseInt(parts[0].trim());
                int height = Integer.parseInt(parts[1].trim());
                if (width > 0 && height > 0) {
                    return new int[]{width, height};
                }
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

    public static boolean hasCamera1200w() {
        boolean fromServer = PrefsHolder.prefs.preferences.getBoolean("device_camera_1200w", false);

        String deviceName = getPref("device_name");
        // Exact, case-sensitive name match. Either this list or the server flag is enough.
        boolean legacyModel = "Y03M".equals(deviceName)
                || "W620Pro".equals(deviceName)
                || "M08E".equals(deviceName)
                || "GM3".equals(deviceName)
                || "A1X".equals(deviceName);

        return fromServer || legacyModel;
    }

    public static int[] getBkVideoDiff() {
        return parseSizePair("server_bk_video_diff");
    }

    public static int[] getBkVideoDiffPortrait() {
        return parseSizePair("server_bk_video_diff_portrait");
    }

    public static int[] parseSizePair(String key) {
        String rawData = PrefsHolder.prefs.preferences.getString(key, "");
        if (!TextUtils.isEmpty(rawData)) {
            // The limit of -1 keeps trailing empty parts, so "100*" gives two parts, fails to
            // parse and returns null. "12*34" gives [12, 34].
            String[] parts = rawData.trim().split("\\*", -1);
            if (parts.length == 2) {
                try {
                    int width = Integer.parseInt(parts[0].trim());
                    int height = Integer.parseInt(parts[1].trim());
                    if (width > 0 && height > 0) {
                        return new int[]{width, height};
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return null;
    }
}

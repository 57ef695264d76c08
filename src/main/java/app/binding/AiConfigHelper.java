/*
 * Keeps the AI assistant's settings object and two loading flags in step with user and device
 * settings. Each static setter follows the same cycle: getConfig fetches the runtime controller's
 * config (or a fresh default), one field is changed, and saveConfig hands the object back through
 * setConfig. Changing the language, speed or a previously set voice style also ends the running
 * chat first. The instance methods use the two flags: resolveServerEnv picks the test or normal
 * server from a debug preference, and onVoiceLoadingResult records whether a voice source exists
 * in the config's verbose field.
 */
package app.binding;

import android.text.TextUtils;

import app.assistant.VoiceCommand;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.task.AiConfig;
import app.task.AiRuntime;
import app.task.AiSessionController;
import auth.AuthParams;
import auth.SharedHolder;

import java.util.Arrays;
import java.util.EnumMap;

public final class AiConfigHelper {

    /**
     * Firmware types that count as having a local voice fallback in onVoiceLoadingResult; the
     * match is exact and case-sensitive.
     */
    public static final String[] localVoiceFirmwares = {"A07", "A25", "A3M", "A3F", "A3E", "A3R", "A3U", "A35", "A31", "A0C", "A4B", "A4F", "A4H"};
    public static final EnumMap memoryNames = new EnumMap<>(VoiceCommand.class);

    static {
        memoryNames.put(VoiceCommand.MEMORY_TEXT, "MEMORY");
    }

    /**
     * Volatile because DeviceCache.clearDeviceCache resets it from outside this class while
     * onVoiceLoadingResult reads it.
     */
    public volatile boolean serverConfigured;
    public boolean localConfigured;

    /**
     * The language goes into the config's deviceId field. The chat ends only when the new value
     * differs from the stored one, so repeating the same language keeps the session.
     */
    public static void setLanguageCode(String language) {
        AiConfig aiConfig = getConfig();
        String currentLanguage = aiConfig.getDeviceId();

        AppLog.logMessage("AIConfigHelper, aiConfig languageCode = " + currentLanguage + "; update languageCode = " + language);
        if (!currentLanguage.equals(language)) {
            AiSessionController.exitChat();
        }
        aiConfig.deviceId = language;
        saveConfig(aiConfig);
    }

    public static void setSpeed(float speed) {
        AiConfig aiConfig = getConfig();
        float currentSpeed = aiConfig.speedRatio;

        AppLog.logMessage("AIConfigHelper, aiConfig speed = " + currentSpeed + "; update speed = " + speed);
        // Exact float comparison: 1.0f to 1.0f keeps the chat, while 1.0f to 1.25f ends it.
        if (currentSpeed != speed) {
            AiSessionController.exitChat();
        }
        aiConfig.speedRatio = speed;
        saveConfig(aiConfig);
    }

    public static void setVoiceStyle(String style) {
        AiConfig aiConfig = getConfig();
        String currentStyle = aiConfig.deviceModel;

        AppLog.logMessage("AIConfigHelper, aiConfig Voice Style = " + currentStyle + "; update style = " + style);
        // An empty current style does not end the chat, so setting a style for the first time
        // never interrupts a session.
        if (!TextUtils.isEmpty(currentStyle) && !currentStyle.equals(style)) {
            AiSessionController.exitChat();
        }
        aiConfig.deviceModel = style;
        saveConfig(aiConfig);
    }

    /**
     * Unlike the other setters this one never ends the chat; it only stores the value in
     * sessionToken.
     */
    public static void setCosplayCode(String cosplayCode) {
        AiConfig aiConfig = getConfig();
        AppLog.logInfoDefault("AIConfigHelper, aiConfig cosplayCode current value = " + aiConfig.sessionToken + "; update value = " + cosplayCode);
        aiConfig.sessionToken = cosplayCode;
        saveConfig(aiConfig);
    }

    public static void setNoiseReduction(boolean enable) {
        AiConfig aiConfig = getConfig();

        AppLog.logMessage("AIConfigHelper, aiConfig isEnableNR = " + aiConfig.debug + "; update isEnableNR = " + enable);
        aiConfig.debug = enable;
        saveConfig(aiConfig);
        // The flag is written to both the config's debug field and the preferences, in that order.
        PrefsHolder.prefs.putBoolean("setting_audio_noise_reduction_state", enable);
    }

    /**
     * When the controller holds no config, a new default AiConfig is returned that the controller
     * does not hold. Changes to it take effect only once saveConfig passes it back.
     */
    public static AiConfig getConfig() {
        AiConfig aiConfig = AiRuntime.controller.config;
        return aiConfig == null ? new AiConfig() : aiConfig;
    }

    public static void saveConfig(AiConfig aiConfig) {
        AiRuntime.controller.setConfig(aiConfig);
    }

    public String resolveServerEnv() {
        localConfigured = PrefsHolder.prefs.preferences.getBoolean("debug_server_test_env", false);
        AiConfig aiConfig = getConfig();
        boolean useTestServer = localConfigured;

        // Credentials are resynced under the auth lock only when the config is the controller's
        // own instance, not a fresh default from getConfig.
        synchronized (AuthParams.lock) {
            aiConfig.useTestServer = useTestServer;
            if (AiRuntime.controller.config == aiConfig) {
                SharedHolder.instance.syncCredentials();
            }
        }
        saveConfig(aiConfig);
        // The returned base URL reflects the useTestServer value just set.
        return aiConfig.getBaseUrl();
    }

    public void onVoiceLoadingResult(String firmwareType) {
        String source;
        boolean localFallback = Arrays.asList(localVoiceFirmwares).contains(firmwareType);
        // The loading player closes when either source is available. The log labels the server
        // flag first, then the fallback.
        boolean verbose = serverConfigured || localFallback;

        if (serverConfigured) {
            source = "SERVER";
        } else if (localFallback) {
            source = "LOCAL_FALLBACK";
        } else {
            source = "NONE";
        }
        AppLog.logInfoDefault("AIConfigHelper, ai_loading_voice"
                + " result"
                + ", source = " + source
                + ", firmwareType = " + firmwareType
                + ", serverConfigured = " + serverConfigured
                + ", localConfigured = " + localFallback
                + ", isCloseLoadingPlayer = " + verbose);

        AiConfig aiConfig = getConfig();
        aiConfig.verbose = verbose;
        saveConfig(aiConfig);
    }
}

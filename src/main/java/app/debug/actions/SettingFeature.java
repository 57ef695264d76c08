/*
 * The three device features whose switches FeatureSwitchTracker records.
 */
package app.debug.actions;

public enum SettingFeature {
    VOICE_WAKE_UP,
    AUTO_POWER_OFF,
    CUSTOM_AI_KEY;

    private SettingFeature() {
    }
}

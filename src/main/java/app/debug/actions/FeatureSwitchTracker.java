/*
 * Tracks the on/off state of the voice wake, auto power off and custom AI key features for one
 * device key. Enabled features are also copied into a map shared by all instances. The static
 * sharedLock is both the monitor for that map and the holder of it; the map goes from normalized
 * device key to the set of enabled features.
 */
package app.debug.actions;

import java.util.AbstractCollection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

import app.task.CallbackAdapter;
import auth.ConverterFunction;

public final class FeatureSwitchTracker {
    public static final CallbackAdapter sharedLock = new CallbackAdapter(21);
    public boolean voiceWakeEnabled;
    public boolean autoPowerOffEnabled;
    public boolean customAiKeyEnabled;
    public final EnumSet enabledFeatures = EnumSet.noneOf(SettingFeature.class);
    public final EnumSet pendingFeatures = EnumSet.noneOf(SettingFeature.class);
    public final EnumSet failedFeatures = EnumSet.noneOf(SettingFeature.class);
    public final CallbackAdapter lock = sharedLock;
    /**
     * Compared as is against normalized keys, so it matches only when stored normalized; the
     * default empty string matches a null or blank key.
     */
    public String deviceKey = "";

    public static String normalizeKey(String key) {
        // Null becomes empty, and any other key is trimmed and upper-cased in the root locale, so
        // " ab1 " becomes "AB1".
        return key == null ? "" : key.trim().toUpperCase(Locale.ROOT);
    }

    public final void updateFeature(String deviceKey, SettingFeature feature, boolean enabled) {
        String key = normalizeKey(deviceKey);
        // Updates for any other device are dropped.
        if (!this.deviceKey.equals(key)) {
            return;
        }

        if (feature == SettingFeature.VOICE_WAKE_UP) {
            this.voiceWakeEnabled = enabled;
        } else if (feature == SettingFeature.AUTO_POWER_OFF) {
            this.autoPowerOffEnabled = enabled;
        } else if (feature == SettingFeature.CUSTOM_AI_KEY) {
            this.customAiKeyEnabled = enabled;
        }

        // Both map updates hold the shared lock, because every instance writes the same map; the
        // boolean fields above are set outside the lock.
        if (enabled) {
            synchronized (this.lock) {
                String normalizedKey = normalizeKey(this.deviceKey);
                // The empty key is never added to the map.
                if (!normalizedKey.isEmpty()) {
                    ((EnumSet) ((HashMap) this.lock.target).computeIfAbsent(normalizedKey, new ConverterFunction(10))).add(feature);
                }
            }
        } else {
            synchronized (this.lock) {
                String normalizedKey = normalizeKey(this.deviceKey);
                AbstractCollection features = (EnumSet) ((HashMap) this.lock.target).get(normalizedKey);
                if (features != null) {
                    features.remove(feature);
                    // A set that becomes empty is removed, so the map never holds an empty entry.
                    if (features.isEmpty()) {
                        ((HashMap) this.lock.target).remove(normalizedKey);
                    }
                }
            }
        }
    }
}

package app.features;

/**
 * Switches of the Bluetooth bond flow. The A2DP detection window (BluetoothBondManager keeps a
 * CONNECTED headset/A2DP state for 15 s after A2DP alone drops) is on.
 */
public final class FeatureFlags {
    public static final FeatureFlags INSTANCE = new FeatureFlags();

    public boolean a2dpDetectionEnabled = true;

    public boolean isA2dpDetectionEnabled() {
        return a2dpDetectionEnabled;
    }
}

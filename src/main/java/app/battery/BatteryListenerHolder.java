package app.battery;

/**
 * Holds the shared battery listener.
 */
public abstract class BatteryListenerHolder {
    /**
     * One listener for the whole app, so every caller shares the same received flag and battery
     * repository.
     */
    public static final BatteryChangeListener listener = new BatteryChangeListener();
}

/*
 * Holds the one HeartRateManager, created at class load with its heartbeat counter starting at 1.
 */
package app.heartrate;

public abstract class HeartRateHolder {
    public static final HeartRateManager manager;

    static {
        HeartRateManager heartRateManager = new HeartRateManager();
        heartRateManager.heartbeatCount = 1;
        manager = heartRateManager;
    }
}

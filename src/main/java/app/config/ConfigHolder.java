/*
 * Builds one shared holder on the first initialize call. The holder copies the current Boolean
 * from the BLE session manager's wrapper live data into enabled, then registers its own dispatcher
 * to observe that live data forever. Later calls do nothing once instance is set.
 */
package app.config;

import app.ai.history.ObserverDispatcher;
import app.binding.BleSessionHolder;
import app.delegate.NavCoordinator;
import app.live.VersionedLiveData;

public final class ConfigHolder {
    public volatile boolean enabled;
    public final NavCoordinator source;
    public final ObserverDispatcher listener;
    public static volatile ConfigHolder instance;

    public ConfigHolder(NavCoordinator nav, VersionedLiveData liveData) {
        this.source = nav;
        Boolean current = (Boolean) liveData.getValue();
        // Only Boolean.TRUE gives true, so a null or false value starts the holder disabled.
        this.enabled = Boolean.TRUE.equals(current);
        this.listener = new ObserverDispatcher(this, 11);
    }

    public static void initialize(NavCoordinator nav) {
        // The outer check skips locking once instance is set. The inner check under the class lock
        // stops two racing threads from each building and registering a holder.
        if (instance == null) {
            synchronized (ConfigHolder.class) {
                if (instance == null) {
                    VersionedLiveData liveData = BleSessionHolder.manager.wrapperLiveData;
                    ConfigHolder holder = new ConfigHolder(nav, liveData);
                    liveData.observeForever(holder.listener);
                    // Publishing happens only after the observer is registered, so any thread that
                    // sees a non-null volatile instance sees a holder that is already listening.
                    instance = holder;
                }
            }
        }
    }
}

/*
 * Session view model that also observes a lifecycle and exposes one versioned live value, store,
 * and has no logic of its own.
 */
package device.config;

import app.live.VersionedLiveData;
import app.viewmodel2.SessionViewModel;

import androidx.lifecycle.DefaultLifecycleObserver;

public class CacheViewModel extends SessionViewModel implements DefaultLifecycleObserver {
    public final VersionedLiveData store = new VersionedLiveData();
}

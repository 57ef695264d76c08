package device.config;

import app.live.VersionedLiveData;
import app.viewmodel2.SessionViewModel;

import androidx.lifecycle.f_2;

/**
 * Holds one VersionedLiveData, store, and nothing else.
 */
public class CacheViewModel extends SessionViewModel implements f_2 {
    public final VersionedLiveData store = new VersionedLiveData();
}

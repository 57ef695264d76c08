package wifistate;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether the phone's Wi-Fi is on, as a DispatchReceiver of kind 1 reads it from the Wi-Fi state
 * broadcast.
 */
public final class WifiStateRequester {
    public final MutableLiveData<Boolean> wifiEnabled = new MutableLiveData<>();
}

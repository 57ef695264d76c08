/*
 * Publishes whether the active network has internet capability, as a boolean in internetState. The
 * network callback is registered on resume and unregistered on pause, so callback updates arrive
 * only between the two. Each resume also posts the current state straight away.
 */
package translation.dialogue;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.live.VersionedLiveData;
import app.util4.ImageBackupUtils;
import app.viewmodel2.SessionViewModel;
import com.dravelio.glasses.home.media.videobuilder.NetworkStateCallback;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.log.AppLog;

public class NetworkStateViewModel extends SessionViewModel implements DefaultLifecycleObserver {
    public final VersionedLiveData<Boolean> internetState;
    public final ConnectivityManager connectivityManager;
    public final NetworkStateCallback networkCallback;
    public final CompositeDisposable disposables;

    public NetworkStateViewModel() {
        // Looks up the system connectivity service by its service name string.
        connectivityManager = (ConnectivityManager) ImageBackupUtils.appContext.getApplicationContext().getSystemService("connectivity");
        networkCallback = new NetworkStateCallback(this, 2);
        disposables = new CompositeDisposable();
        internetState = new VersionedLiveData<>();
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        // The request matches networks with the same capability that updateInternetState checks.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addCapability(12).build(), networkCallback);
        updateInternetState();
    }

    /**
     * False when there is no active network, when the active network has no capabilities, or when
     * the capability is missing. postValue lets this run from a network callback thread.
     */
    public final void updateInternetState() {
        ConnectivityManager connectivityManager = this.connectivityManager;
        Network activeNetwork = connectivityManager.getActiveNetwork();
        boolean hasInternet = false;
        if (activeNetwork != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null && networkCapabilities.hasCapability(12)) {
                hasInternet = true;
            }
        }
        internetState.postValue(hasInternet);
        AppLog.logDebug("NetworkStateRequester", "hasInternet: " + hasInternet);
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        // Pairs with the registration in onResume, which registers this same callback object again
        // on each resume.
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        disposables.clear();
    }
}

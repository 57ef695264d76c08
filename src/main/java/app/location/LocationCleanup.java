package app.location;

import api.ApiClient;

import app.bridge3.CallbackHub;
import com.google.android.gms.location.FusedLocationProviderClient;

import com.amap.api.location.AMapLocationClient;

import com.google.android.gms.common.internal.Preconditions;

import executors.ExecutorHolder;

import listener.TaskWrapper;

import location.LocationCallback;

/**
 * Releases a location client and the listener registered on it.
 */
public final class LocationCleanup {

    /**
     * Kind 0: p0 is an AMapLocationClient and p1 an AmapOneShotListener. Kind 1: the same client
     * with an AmapLocationCallback. Any other kind: p0 is a CallbackHub and p1 a
     * GmsLocationCallback.
     */
    public final int kind;
    public final Object p0;
    public final Object p1;

    public LocationCleanup(int kind, Object p0, Object p1) {
        this.kind = kind;
        this.p0 = p0;
        this.p1 = p1;
    }

    /**
     * The AMap kinds stop, unregister, then destroy, so nothing touches the client after
     * onDestroy.
     */
    public final void cleanup() {
        switch (kind) {
            case 0: {
                AMapLocationClient client = (AMapLocationClient) p0;
                client.stopLocation();
                client.unRegisterLocationListener((AmapOneShotListener) p1);
                client.onDestroy();
                break;
            }
            case 1: {
                AMapLocationClient client = (AMapLocationClient) p0;
                client.stopLocation();
                client.unRegisterLocationListener((AmapLocationCallback) p1);
                client.onDestroy();
                break;
            }
            default: {
                // Removes the location updates of the Play services client.
                ApiClient api = (FusedLocationProviderClient) ((CallbackHub) p0).target;
                // The listener key is LocationCallback's simple name and must be non-empty.
                String simpleName = LocationCallback.class.getSimpleName();
                GmsLocationCallback callback = (GmsLocationCallback) p1;
                Preconditions.checkNotEmpty(simpleName, "Listener type must not be empty");
                api.unregisterListener(new TaskWrapper(callback, simpleName), 2418)
                        .continueWith(ExecutorHolder.executor, com.android.volley.toolbox.e_2.b);
                break;
            }
        }
    }
}

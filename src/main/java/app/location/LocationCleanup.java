/*
 * Cancel action shared by the AMap and Play services sources, which pass its cleanup method to
 * emitter.setCancellable. The kind value decides what p0 and p1 hold. Kind 0 is an AMap client
 * with an AmapOneShotListener, kind 1 an AMap client with an AmapLocationCallback, and any other
 * kind a CallbackHub around a FusedLocationProviderClient with a GmsLocationCallback.
 */
package app.location;

import app.bridge3.CallbackHub;
import com.google.android.gms.location.FusedLocationProviderClient;

import com.amap.api.location.AMapLocationClient;


/**
 * Releases a location client and the listener registered on it.
 */
public final class LocationCleanup {

    /**
     * The objects must match the kind, or the casts in cleanup throw ClassCastException.
     */
    public final int kind;
    public final Object p0;
    public final Object p1;

    public LocationCleanup(int kind, Object p0, Object p1) {
        this.kind = kind;
        this.p0 = p0;
        this.p1 = p1;
    }

    public final void cleanup() {
        switch (kind) {
            case 0: {
                AMapLocationClient client = (AMapLocationClient) p0;
                // Positioning is stopped first, then the listener is removed, then the client is
                // destroyed.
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
            // Any kind other than 0 or 1 takes this path.
            default: {
                // Removes the location updates of the Play services client.
                FusedLocationProviderClient api = (FusedLocationProviderClient) ((CallbackHub) p0).target;
                GmsLocationCallback callback = (GmsLocationCallback) p1;
                api.removeLocationUpdates(callback);
                break;
            }
        }
    }
}

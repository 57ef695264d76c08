/*
 * Completes a Single from the first fix AMap delivers. It first stops, unregisters and destroys
 * the client. It then emits success for a valid fix, or otherwise an error carrying the error code
 * and info.
 */
package app.location;

import app.navigation2.GeoPoint;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import io.reactivex.rxjava3.core.SingleEmitter;

public final class AmapOneShotListener implements AMapLocationListener {

    public final AMapLocationClient client;
    public final SingleEmitter emitter;

    public AmapOneShotListener(AMapLocationClient client, SingleEmitter emitter) {
        this.client = client;
        this.emitter = emitter;
    }

    @Override
    public final void onLocationChanged(AMapLocation loc) {
        // Release the client before emitting the result
        client.stopLocation();
        // The release runs even when the subscriber has already disposed, so the client does not
        // keep locating after the first callback.
        client.unRegisterLocationListener(this);
        client.onDestroy();
        SingleEmitter e = emitter;
        if (e.isDisposed()) return;
        if (AmapNavProvider.isValidLocation(loc)) {
            e.onSuccess(new GeoPoint(
                    loc.getLatitude(),
                    loc.getLongitude(),
                    loc.getBearing(),
                    loc.getSpeed(),
                    loc.getAccuracy(),
                    loc.getTime()));
            return;
        }
        // A null fix reports code -1 and info "null".
        e.onError(new IllegalStateException(
                "Amap location failed, code=" + (loc != null ? loc.getErrorCode() : -1) + ", info=" + (loc != null ? loc.getErrorInfo() : "null")));
    }
}

/*
 * Listener for continuous AMap positioning. It turns each fix that passes isValidLocation into a
 * GeoPoint on the Observable emitter, and a rejected non-null fix ends the stream with an error
 * carrying the AMap error code and info.
 */
package app.location;

import app.navigation2.GeoPoint;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * Forwards each valid AMap fix to the emitter; a failed fix ends the stream
 * with an error.
 */
public final class AmapLocationCallback implements AMapLocationListener {

    public final ObservableEmitter emitter;

    public AmapLocationCallback(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onLocationChanged(AMapLocation loc) {
        ObservableEmitter e = emitter;
        // Nothing is emitted once the subscriber has disposed.
        if (e.isDisposed()) return;
        if (AmapNavProvider.isValidLocation(loc)) {
            // The GeoPoint arguments are latitude, longitude, bearing, speed, accuracy and fix
            // time, in that order.
            e.onNext(new GeoPoint(
                    loc.getLatitude(),
                    loc.getLongitude(),
                    loc.getBearing(),
                    loc.getSpeed(),
                    loc.getAccuracy(),
                    loc.getTime()));
            return;
        }
        // A null fix is dropped silently and the stream stays open.
        if (loc != null) {
            e.onError(new IllegalStateException("Amap location failed, code="
                    + loc.getErrorCode() + ", info=" + loc.getErrorInfo()));
        }
    }
}

package app.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * The AMap location engine of navigation: one fix or a stream of fixes, each subscription with
 * its own AMap location client (AmapLocationSource).
 */
public final class AmapNavProvider implements LocationSource {
    public final Context context;

    public AmapNavProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A fix is usable when AMap reports no error and the position is a real coordinate. */
    public static boolean isValidLocation(AMapLocation location) {
        if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return false;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        return Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0 && !(latitude == 0.0 && longitude == 0.0);
    }

    @Override
    public Single getLocationStream() {
        return Single.create(new AmapLocationSource(this)::pushLastLocation);
    }

    @Override
    public Observable getLocationFlow() {
        return Observable.create(new AmapLocationSource(this)::pushLocationUpdates);
    }
}

// Stand-in for the AMap SDK (com.amap.api, not served by any registry): the location client, here over Android's
// LocationManager: GPS (and, unless the mode is device sensors only, network) fixes at the
// option's interval, or one fix in once mode; a missing permission or provider ends in an
// error fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static volatile boolean privacyAgreed;

    private final LocationManager locationManager;
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Android's raw fix is passed on unconverted, whereas AMap reports positions in China
            // in GCJ-02 coordinates.
            deliver(new AMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyAgreed) {
            throw new Exception("AMap location privacy not agreed");
        }
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Ignored here, unlike AMap, where the privacy notice must also be reported as shown before a
     * client can be made; in this stub only updatePrivacyAgree decides whether the constructor
     * throws.
     */
    public static void updatePrivacyShow(Context context, boolean shown, boolean contains) {
    }

    public static void updatePrivacyAgree(Context context, boolean agreed) {
        privacyAgreed = agreed;
    }

    /**
     * The key is discarded in this stub, whereas AMap's client uses it.
     */
    public static void setApiKey(String key) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public synchronized void setLocationListener(AMapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        providers.add(LocationManager.GPS_PROVIDER);
        if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        try {
            boolean any = false;
            for (String provider : providers) {
                if (locationManager == null || !locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                any = true;
                if (option.onceLocation) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && !option.onceLocationLatest) {
                        deliver(new AMapLocation(last));
                        return;
                    }
                }
                locationManager.requestLocationUpdates(provider, option.interval, 0f, platformListener, Looper.getMainLooper());
            }
            if (!any) {
                deliver(new AMapLocation("none", AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location provider enabled"));
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation("none", AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission missing"));
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        synchronized (this) {
            listeners.clear();
        }
    }

    private void deliver(AMapLocation location) {
        List<AMapLocationListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        if (option.onceLocation) {
            stopLocation();
        }
        for (AMapLocationListener listener : targets) {
            listener.onLocationChanged(location);
        }
    }
}

package app.assistant;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.avi.util.CommonHelpers;
import app.callback.DispatchRunnable;
import app.task.DispatchTask;

/**
 * The phone's position and its city for the AI requests. A read of the location starts one
 * locating run (GPS and network listeners, GpsLocationListener deciding on each fix) that ends at
 * the first usable fix or after LOCATE_TIMEOUT_MS, when a fresh network fix stands in. Each
 * applied fix asks for its city from the Geocoder on a worker thread; a fix that comes while one
 * lookup runs waits for it.
 */
public final class CityNameResolver {
    /** A fix older than this is stale. */
    public static final long FRESH_MS = 2 * 60 * 1000L;
    public static final long LOCATE_TIMEOUT_MS = 15 * 1000L;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean gpsEnabled = new AtomicBoolean(true);
    public final AtomicBoolean refreshing = new AtomicBoolean(false);

    public boolean listening;
    public boolean locating;
    public GpsLocationListener activeListener;
    public Location lastLocation;
    public Location networkLocation;
    public Location pendingLocation;
    public int pendingMode = 1;
    public String cityName;
    public Location cityLocation;
    public long cityTimeMillis;

    public CityNameResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isValid(Location location) {
        if (location == null) {
            return false;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        return Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0 && !(latitude == 0.0 && longitude == 0.0);
    }

    public static boolean isFresh(Location location) {
        return isValid(location) && System.currentTimeMillis() - location.getTime() <= FRESH_MS;
    }

    /** The GPS provider was switched; a fresh network fix is then used when GPS goes away. */
    public static void onGpsProviderChanged(CityNameResolver owner, GpsLocationListener listener, java.util.concurrent.atomic.AtomicBoolean gpsEnabledRef, boolean enabled) {
        synchronized (owner) {
            gpsEnabledRef.set(enabled);
            if (!enabled && owner.locating && owner.activeListener == listener && isFresh(owner.networkLocation)) {
                owner.handleLocation(owner.networkLocation, true);
                owner.notifyUpdated();
            }
        }
    }

    /** The last applied fix, else the phone's last known one; starts a locating run if none runs. */
    public synchronized Location getLastLocation() {
        if (!locating) {
            startLocating();
        }
        if (lastLocation != null) {
            return lastLocation;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location best = gps != null && (network == null || gps.getTime() >= network.getTime()) ? gps : network;
            return isValid(best) ? best : null;
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public synchronized void startLocating() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        GpsLocationListener listener = new GpsLocationListener(this, gpsEnabled);
        try {
            gpsEnabled.set(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            if (gpsEnabled.get()) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper());
            }
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            CommonHelpers.logVerbose("LocationProvider 无法开始定位: " + e.getMessage());
            manager.removeUpdates(listener);
            return;
        }
        activeListener = listener;
        listening = true;
        locating = true;
        networkLocation = null;
        handler.postDelayed(new DispatchTask(12, this, listener), LOCATE_TIMEOUT_MS);
    }

    /** Ends the locating run: the listener is removed and later callbacks are ignored. */
    public synchronized void finishLocating() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && activeListener != null) {
            manager.removeUpdates(activeListener);
        }
        activeListener = null;
        listening = false;
        locating = false;
    }

    /** An accepted fix ends the run; one that is not good enough is kept as the network fallback. */
    public synchronized void handleLocation(Location location, boolean accepted) {
        if (accepted) {
            deliverLocation(location, true);
            finishLocating();
        } else {
            networkLocation = location;
        }
    }

    public synchronized void applyLocation(Location location) {
        lastLocation = new Location(location);
        requestRefresh(location, 1);
    }

    public synchronized void deliverLocation(Location location, boolean refreshCity) {
        lastLocation = new Location(location);
        if (refreshCity) {
            requestRefresh(location, 1);
        }
    }

    /** Wakes the threads that wait on this resolver for a fix. */
    public synchronized void notifyUpdated() {
        notifyAll();
    }

    /** Looks the city up on the worker; while one lookup runs, the latest fix waits for it. */
    public synchronized void requestRefresh(Location location, int mode) {
        if (refreshing.compareAndSet(false, true)) {
            executor.execute(new DispatchRunnable(24, this, location));
        } else {
            pendingLocation = location;
            pendingMode = mode;
        }
    }

    /** The city (locality, else the sub-admin or admin area) of the location; null when unknown. */
    public String resolveCityName(Location location) {
        if (!Geocoder.isPresent() || location == null) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            if (address.getLocality() != null) {
                return address.getLocality();
            }
            return address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getAdminArea();
        } catch (Exception e) {
            CommonHelpers.logVerbose("getCityName failed: " + e.getMessage());
            return null;
        }
    }
}

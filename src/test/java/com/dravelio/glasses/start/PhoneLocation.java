package com.dravelio.glasses.start;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in of the phone's Play services fused location, which this phone has not (its client only
 * reports SERVICE_INVALID): the last fix and the fixes that follow come from the phone's own
 * location service, where the driver's `location` puts them. Only the calls the app makes.
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class PhoneLocation {
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Map<Object, LocationListener> listening = new HashMap<>();
        return (FusedLocationProviderClient) Proxy.newProxyInstance(PhoneLocation.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, (client, method, args) -> {
                    switch (method.getName()) {
                        case "getLastLocation":
                            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                        case "requestLocationUpdates": {
                            LocationCallback callback = (LocationCallback) args[1];
                            LocationListener listener = fix -> callback.onLocationResult(LocationResult.create(List.of(fix)));
                            listening.put(callback, listener);
                            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, (Looper) args[2]);
                            return Tasks.forResult(null);
                        }
                        case "removeLocationUpdates": {
                            LocationListener listener = listening.remove(args[0]);
                            if (listener != null) manager.removeUpdates(listener);
                            return Tasks.forResult(null);
                        }
                        case "hashCode": return System.identityHashCode(client);
                        case "equals": return client == args[0];
                        case "toString": return "PhoneLocation";
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}

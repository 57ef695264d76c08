package app.location;

import android.os.Looper;

import app.bridge3.CallbackHub;
import app.navigation3.LastLocationCallback;
import com.google.android.gms.location.FusedLocationProviderClient;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;

import rx.LastLocationSource;
import rx.LocationObservable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.SingleEmitter;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

/**
 * Google Play services location source. Location updates are delivered on
 * the main looper.
 */
public final class GmsLocationSource implements LastLocationSource, LocationObservable {

    public final CallbackHub client;

    public GmsLocationSource(CallbackHub client) {
        this.client = client;
    }

    @Override
    public void pushLocationUpdates(ObservableEmitter emitter) {
        CallbackHub wrapper = this.client;
        // High accuracy, 2-second interval, fixes at most once a second.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2000L)
                .setMinUpdateIntervalMillis(1000L)
                .build();
        GmsLocationCallback gmsCallback = new GmsLocationCallback(emitter);
        try {
            ((FusedLocationProviderClient) wrapper.target).requestLocationUpdates(
                    request,
                    gmsCallback,
                    Looper.getMainLooper());
        } catch (SecurityException t) {
            // A missing location permission surfaces here. Either catch ends the stream and
            // attaches no cleanup.
            emitter.onError(t);
            return;
        } catch (Throwable t) {
            emitter.onError(t);
            return;
        }
        // Remove the location updates once the emitter is disposed.
        emitter.setCancellable(new LocationCleanup(2, wrapper, gmsCallback)::cleanup);
    }

    @Override
    public void pushLastLocation(SingleEmitter emitter) {
        CallbackHub clientWrapper = this.client;
        try {
            // Reads the last known location; success and failure are reported through LastLocationCallback.
            FusedLocationProviderClient api = (FusedLocationProviderClient) clientWrapper.target;
            Task task = api.getLastLocation();
            LastLocationCallback onSuccess = new LastLocationCallback(emitter, 1);
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onSuccess);
            task.addOnFailureListener(new LastLocationCallback(emitter, 2));
        } catch (SecurityException t) {
            // No listener was registered, so end the stream here.
            if (!emitter.isDisposed()) emitter.onError(t);
        }
    }
}

package app.location;

import android.os.Looper;
import android.os.WorkSource;

import api.ApiClient;

import app.bridge3.CallbackHub;
import app.navigation3.LastLocationCallback;
import com.google.android.gms.location.FusedLocationProviderClient;

import com.google.android.gms.location.LocationRequest;

import location.LocationCallback;

import rx.LastLocationSource;
import rx.LocationObservable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.SingleEmitter;

import tasks.Task;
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
        // High accuracy, 2-second interval.
        LocationCallback.validatePriority(100);
        // min(1000, 2000) evaluates to 1000 and max(0, 2000) to 2000, so these arguments are fixed
        // values.
        LocationRequest request = new LocationRequest(100, 2000L, Math.min(1000L, 2000L), Math.max(0L, 2000L),
                Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0F, true, 2000L, 0, 0, false, new WorkSource(null),
                null);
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

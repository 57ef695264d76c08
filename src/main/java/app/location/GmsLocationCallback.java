/*
 * Play services callback that feeds an Observable emitter with only the newest location of each
 * result batch, converted through CallbackHub.fromLocation.
 */
package app.location;

import android.location.Location;

import app.bridge3.CallbackHub;

import com.google.android.gms.location.LocationResult;

import java.util.List;

import com.google.android.gms.location.LocationCallback;

import io.reactivex.rxjava3.core.ObservableEmitter;

public final class GmsLocationCallback extends LocationCallback {

    public final ObservableEmitter emitter;

    public GmsLocationCallback(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onLocationResult(LocationResult result) {
        // The newest location is the last one in the result.
        List locations = result.getLocations();
        int size = locations.size();
        Location raw;
        // An empty batch emits nothing. From a batch of 3 locations, only index 2 is emitted and
        // the older ones are dropped.
        if (size == 0) {
            raw = null;
        } else {
            raw = (Location) locations.get(size - 1);
        }
        if (raw == null) return;
        ObservableEmitter e = emitter;
        // Ignore fixes that arrive after the emitter is disposed.
        if (e.isDisposed()) return;
        e.onNext(CallbackHub.fromLocation(raw));
    }
}

/*
 * Holds a destination and reacts to one location lookup. With selector 0 it takes a GeoPoint,
 * stores it as the coordinator's origin and searches for the destination. With any other selector
 * it takes a Throwable, logs it and runs the same search with the origin the coordinator already
 * has. A failed lookup therefore still leads to a search with mode 2.
 */
package app.delegate;

import app.func.Callback;

import nav.Destination;

import app.navigation2.GeoPoint;

import app.log.AppLog;

/**
 * Refreshes the origin after the glasses confirm a destination, then starts the search.
 */
public final class OriginConfirmConsumer implements Callback {
    /**
     * Chooses the branch in accept: 0 expects a GeoPoint, any other value expects a Throwable, and
     * a wrong type fails the cast.
     */
    private final int selector;
    private final NavCoordinator coordinator;
    private final Destination nextStep;

    public OriginConfirmConsumer(NavCoordinator navCoordinator, Destination destination, int i) {
        this.selector = i;
        this.coordinator = navCoordinator;
        this.nextStep = destination;
    }

    @Override
    public void accept(Object obj) {
        switch (this.selector) {
            case 0:
                GeoPoint geoPoint = (GeoPoint) obj;
                // The origin is set before searchPoi runs, so the search starts from the refreshed
                // point.
                this.coordinator.setOrigin(geoPoint.latitude, geoPoint.longitude);
                AppLog.logInfoDefault("navCoord, onGlassesDestinationConfirmed origin refreshed=(" + geoPoint.latitude + "," + geoPoint.longitude + ")");
                this.coordinator.searchPoi(this.nextStep, 2);
                return;
            default:
                Throwable th = (Throwable) obj;
                AppLog.logWarnDefault("navCoord, onGlassesDestinationConfirmed location failed, proceeding with cached origin: " + th);
                this.coordinator.searchPoi(this.nextStep, 2);
                return;
        }
    }
}

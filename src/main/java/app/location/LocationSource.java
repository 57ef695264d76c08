package app.location;

import rx.Observable;
import rx.Region;

/**
 * Source of device location updates.
 */
public interface LocationSource {

    /**
     * Passed straight through by MockLocationSource.
     */
    Region getLocationStream();

    /**
     * MockLocationSource serves its simulated fixes here.
     */
    Observable getLocationFlow();
}

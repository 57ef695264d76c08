package app.location;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * Source of device location updates.
 */
public interface LocationSource {

    /**
     * Passed straight through by MockLocationSource.
     */
    Single getLocationStream();

    /**
     * MockLocationSource serves its simulated fixes here.
     */
    Observable getLocationFlow();
}

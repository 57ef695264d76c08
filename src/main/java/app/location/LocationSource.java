package app.location;

import io.reactivex.rxjava3.core.Observable;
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

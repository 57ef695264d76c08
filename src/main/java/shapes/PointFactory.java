package shapes;

import io.reactivex.rxjava3.core.Single;

public interface PointFactory {
    /**
     * The places matching a search text near a latitude-longitude pair, as one Single of the list.
     */
    Single createPoint(String identifier, double latitude, double longitude);
}

package shapes;

import geometry.Region;

public interface PointFactory {
    /**
     * Builds a Region from one identifier and a latitude-longitude pair.
     */
    Region createPoint(String identifier, double latitude, double longitude);
}

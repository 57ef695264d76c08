package shapes;

import geometry.Region;

import java.util.EnumSet;

public interface BoundsFactory {
    /**
     * Takes four doubles and a raw EnumSet and returns a Region.
     */
    Region createBounds(double d, double d2, double d3, double d4, EnumSet enumSet);
}

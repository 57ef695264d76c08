package shapes;

import io.reactivex.rxjava3.core.Single;

import java.util.EnumSet;

public interface BoundsFactory {
    /**
     * The routes from a start to an end point (latitude, longitude each) for the travel modes in the
     * set, as one Single of the route list.
     */
    Single createBounds(double d, double d2, double d3, double d4, EnumSet enumSet);
}

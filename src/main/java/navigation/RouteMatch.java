package navigation;

/**
 * The point of a route polyline nearest to a position, and the index of the polyline point that
 * starts the segment it lies on.
 */
public final class RouteMatch {
    public final double[] point;
    public final int index;

    public RouteMatch(double[] point, int index) {
        this.point = point;
        this.index = index;
    }
}

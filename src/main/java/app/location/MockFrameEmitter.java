/*
 * Consumes one timer tick of MockLocationSource and turns it into a simulated fix. The tick count
 * plus the starting frame gives the frame index. The frame index selects a route point (clamped to
 * the last point), a speed and a bearing, and sets a timestamp from the owner's startTime. The fix
 * goes to the owner's subject, and the owner's frameIndex is advanced to the next frame.
 */
package app.location;

import app.func.Callback;
import app.navigation2.GeoPoint;

import java.util.ArrayList;

/**
 * Emits the mock location for one timer tick of {@link MockLocationSource}.
 */
public final class MockFrameEmitter implements Callback {

    public final MockLocationSource owner;
    public final int startFrame;
    public final int pointCount;
    public final ArrayList route;
    public final float[] speeds;
    public final float[] bearings;
    public final long intervalMs;

    public MockFrameEmitter(MockLocationSource owner, int startFrame, int pointCount, ArrayList route, float[] bearings, float[] speeds, long intervalMs) {
        this.owner = owner;
        this.startFrame = startFrame;
        this.pointCount = pointCount;
        this.route = route;
        this.speeds = speeds;
        this.bearings = bearings;
        this.intervalMs = intervalMs;
    }

    @Override
    public final void accept(Object o) {
        Long idx = (Long) o;
        MockLocationSource owner = this.owner;
        // Interval ticks restart at 0 on every subscription, so startFrame offsets them after a
        // resume. For example, startFrame 10 and tick 2 give frame 12.
        int localIdx = idx.intValue() + startFrame;
        double[] pt;
        if (localIdx < pointCount) {
            pt = (double[]) route.get(localIdx);
        } else {
            // Frames past the route hold the last point
            pt = (double[]) route.get(pointCount - 1);
        }
        double lat = pt[0];
        double lon = pt[1];
        // speeds and bearings are indexed by frame and are not clamped, so they need at least
        // localIdx + 1 entries.
        float speed = speeds[localIdx];
        float bearing = bearings[localIdx];

        // The int frame is widened to long before the multiply. For example, a 2000 ms interval at
        // frame 3 gives startTime + 6000.
        long timestamp = owner.startTime + localIdx * intervalMs;
        GeoPoint geoPoint = new GeoPoint(
                lat, lon,
                bearing, speed,
                // accuracy
                5f, timestamp
        );

        // Emitted on whatever thread runs the timer.
        owner.subject.onNext(geoPoint);
        // Update frameIndex so pause/resume resumes from correct frame
        owner.frameIndex.set(localIdx + 1);
    }
}

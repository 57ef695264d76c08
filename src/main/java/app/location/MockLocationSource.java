package app.location;


import app.device.ToastUtils;
import app.log.AppLog;
import app.navigation2.Route;
import app.prefs2.PrefsHolder;

import prompter.KeyParserDispatcher;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;


import text.StringUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Location source that can replay a route as simulated fixes.
 *
 * The location stream comes from the wrapped delegate; {@link #getLocationFlow()}
 * emits the simulated fixes produced by {@link #start(Route)}. The route is
 * resampled to evenly spaced points, one point is emitted per interval, and
 * three extra frames hold the final point.
 */
public final class MockLocationSource implements LocationSource {

    public final LocationSource delegate;

    public MockLocationSource(LocationSource delegate) {
        this.delegate = delegate;
    }

    public ArrayList route;
    public float[] speeds;
    public float[] bearings;
    public int pointCount;
    public int frameCount;
    public long intervalMs;
    public long startTime;
    /**
     * Read by pause and resume while frames run on the IO scheduler.
     */
    public volatile boolean paused;

    /** Running timeline subscription; disposed on pause and reset. */
    public volatile Disposable cachedSubscription;

    /** Next frame to emit. */
    public final AtomicInteger frameIndex = new AtomicInteger(0);

    /** Receives the simulated fixes. */
    public final PublishSubject subject = PublishSubject.create();

    @Override
    public final Observable getLocationFlow() {
        return subject.hide();
    }

    /**
     * Simulation interval from preferences; values outside 50..10000 ms fall
     * back to 2000 ms.
     */
    public static long getMockIntervalMs() {
        // Stored as a long. The range 50..10000 is inclusive, so a value of 30 gives 2000.
        long value = PrefsHolder.prefs.preferences.getLong("mock_nav_fix_interval_ms", 2000L);
        if (value >= 50L && value <= 10000L) {
            return value;
        }
        return 2000L;
    }

    /**
     * Starts simulating the given route; does nothing if its polyline has
     * fewer than two points.
     */
    public final void start(Route route) {
        // Disposes and clears any running simulation first, so a short polyline leaves nothing
        // running.
        reset();
        ArrayList coords = ToastUtils.toCoordinates(route.summary);
        if (coords.size() < 2) {
            AppLog.logWarnDefault("MockLocation, polyline too short, skip simulation");
            return;
        }

        intervalMs = getMockIntervalMs();

        // Resample the polyline to 41 points evenly spaced along its length.
        if (coords.size() >= 2) {
            int size = coords.size();
            double[] cumulative = new double[size];
            for (int i = 1; i < coords.size(); i++) {
                double[] prev = (double[]) coords.get(i - 1);
                double[] cur = (double[]) coords.get(i);
                cumulative[i] = cumulative[i - 1] + ToastUtils.distance(prev[0], prev[1], cur[0], cur[1]);
            }
            double total = cumulative[size - 1];
            // A total length below 1e-6 keeps the original points unresampled.
            if (!(total < 1e-06)) {
                ArrayList resampled = new ArrayList<>(41);
                for (int i = 0; i <= 40; i++) {
                    // A total of 800 gives targets 0, 20, 40 … 800.
                    double target = i * total / 40;
                    // Falls back to the last segment when rounding puts the target past the final
                    // cumulative value.
                    int segment = coords.size() - 2;
                    for (int p = 1; p < size; p++) {
                        if (cumulative[p] >= target) {
                            segment = p - 1;
                            break;
                        }
                    }
                    double[] from = (double[]) coords.get(segment);
                    int next = segment + 1;
                    double[] to = (double[]) coords.get(next);
                    double segmentLength = cumulative[next] - cumulative[segment];
                    double t;
                    // Repeated points make zero-length segments; t = 0 avoids dividing by zero.
                    if (segmentLength > 1e-09) {
                        t = (target - cumulative[segment]) / segmentLength;
                    } else {
                        t = 0.0;
                    }
                    resampled.add(new double[]{(to[0] - from[0]) * t + from[0], (to[1] - from[1]) * t + from[1]});
                }
                coords = resampled;
            }
        }

        this.route = coords;
        pointCount = coords.size();
        // 41 resampled points give 44 frames.
        frameCount = pointCount + 3; // three extra frames hold the final point

        speeds = new float[frameCount];
        bearings = new float[frameCount];
        for (int i = 0; i < pointCount - 1; i++) {
            double[] from = (double[]) coords.get(i);
            double[] to = (double[]) coords.get(i + 1);
            double dist = ToastUtils.distance(from[0], from[1], to[0], to[1]);
            // Distance per interval in seconds: 50 over 2000 ms gives 25 per second.
            speeds[i] = (float) (dist / (intervalMs / 1000.0));
            // Initial great-circle bearing in degrees, 0..360
            double lat1 = Math.toRadians(from[0]);
            double lat2 = Math.toRadians(to[0]);
            double dLon = Math.toRadians(to[1] - from[1]);
            double y = Math.sin(dLon) * Math.cos(lat2);
            double x = Math.sin(lat2) * Math.cos(lat1) - Math.cos(dLon) * (Math.cos(lat2) * Math.sin(lat1));
            // Adding 360 before the modulo maps atan2's -180..180 into 0..360.
            bearings[i] = (float) ((Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0);
        }
        // Remaining frames keep the last segment's bearing
        if (pointCount >= 2) {
            float lastBearing = bearings[pointCount - 2];
            for (int i = pointCount - 1; i < frameCount; i++) {
                bearings[i] = lastBearing;
            }
        }

        // Frame i carries the timestamp startTime + i × intervalMs.
        startTime = System.currentTimeMillis();
        frameIndex.set(0);
        paused = false;
        AppLog.logInfoDefault("MockLocation, simulating route, points=" + pointCount + ", stopFrames=3, interval=" + intervalMs + "ms");

        scheduleFrames();
    }

    /**
     * Stops the running timeline and remembers the current frame.
     */
    public final void pause() {
        // Does nothing before start or when already paused. frameIndex keeps the next frame to
        // emit.
        if (route == null || paused) return;
        Disposable sub = cachedSubscription;
        if (sub != null && !sub.isDisposed()) sub.dispose();
        cachedSubscription = null;
        paused = true;
        AppLog.logInfoDefault(new StringBuilder()
                .append("MockLocation, paused at frame=").append(frameIndex.get())
                .toString());
    }

    /**
     * Continues a paused simulation from the remembered frame.
     */
    public final void resume() {
        // Does nothing unless started and paused.
        if (route == null || !paused) return;
        // A finished timeline is not rescheduled and stays paused.
        if (frameIndex.get() >= frameCount) return;
        // Shift startTime so the timestamps continue from the paused frame.
        startTime = System.currentTimeMillis() - (long) frameIndex.get() * intervalMs;
        paused = false;
        AppLog.logInfoDefault(new StringBuilder()
                .append("MockLocation, resumed at frame=").append(frameIndex.get())
                .toString());
        scheduleFrames();
    }

    /**
     * Schedules the remaining frames, starting at the current frame index.
     */
    public final void scheduleFrames() {
        ArrayList route = this.route;
        float[] speeds = this.speeds;
        float[] bearings = this.bearings;
        // Nothing is scheduled before start or after reset.
        if (route == null || speeds == null || bearings == null) return;

        int pointCount = this.pointCount;
        int frameCount = this.frameCount;
        long intervalMs = this.intervalMs;
        int cursor = frameIndex.get();
        // Only the frames left are taken: 44 frames paused at 10 takes 34 ticks.
        int remaining = frameCount - cursor;
        if (remaining <= 0) return;

        // Short delay before the first frame of a fresh start
        long initDelay = cursor == 0 ? 200L : 0L;

        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = Schedulers.io();
        Objects.requireNonNull(unit, "unit is null");
        Objects.requireNonNull(scheduler, "scheduler is null");
        // Ticks run on the IO scheduler, not the main thread.
        Observable interval = Observable.interval(Math.max(0L, initDelay), Math.max(0L, intervalMs), unit, scheduler);
        long count = remaining;
        if (count < 0L) {
            throw new IllegalArgumentException(StringUtils.concat(count, "count >= 0 required but it was "));
        }
        Observable timeline = interval.take(count);
        MockFrameEmitter frameEmitter = new MockFrameEmitter(this, cursor, pointCount, route, bearings, speeds, intervalMs);
        Disposable subscription = timeline.subscribe(frameEmitter::accept, new KeyParserDispatcher(18)::accept);
        // Kept so pause and reset can dispose it.
        cachedSubscription = subscription;
    }

    @Override
    public final Single getLocationStream() {
        // The real stream passes through even while a route is simulated.
        return delegate.getLocationStream();
    }

    /** Stops the timeline and clears the simulation state. */
    public final void reset() {
        Disposable toDispose = cachedSubscription;
        if (toDispose != null && !toDispose.isDisposed()) {
            toDispose.dispose();
        }
        cachedSubscription = null;
        // Clearing the route turns pause, resume and scheduleFrames into no-ops until the next
        // start.
        route = null;
        speeds = null;
        bearings = null;
        pointCount = 0;
        frameCount = 0;
        frameIndex.set(0);
        paused = false;
    }

}

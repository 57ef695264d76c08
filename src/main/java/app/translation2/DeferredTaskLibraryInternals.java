package app.translation2;

import analytics.MeasurementClient;
import analytics.MeasurementService;
import analytics.PendingServiceCall;

import deferred.DeferredTarget;

import java.util.Objects;

/**
 * Library code that R8 merged into {@link DeferredTask}: play-services-measurement's deferred
 * client and pending service call steps (modes 3, 7 and 8, served by play-services-measurement);
 * nothing in the app creates these modes, so this file stays out of the build (build/excluded.txt).
 */
public final class DeferredTaskLibraryInternals implements Runnable {
    public final int mode;
    public final Object target;
    public final long generation;

    public DeferredTaskLibraryInternals(Object obj, long j, int i) {
        this.mode = i;
        this.target = obj;
        this.generation = j;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 3:
                ((DeferredTarget) this.target).onDeferred(this.generation);
                return;
            case 7:
                ((MeasurementClient) this.target).handleDeferred(this.generation);
                return;
            default:
                PendingServiceCall pendingCall = (PendingServiceCall) this.target;
                long j5 = this.generation;
                MeasurementClient measurementClient = ((MeasurementService) pendingCall.service).client;
                // checkReady runs before the pending call is handled. task is cleared only after
                // handlePending returns, so an exception leaves it set.
                MeasurementService.checkReady(measurementClient);
                measurementClient.handlePending(j5);
                pendingCall.task = null;
                return;
        }
    }

    /**
     * requireNonNull throws before target is assigned, so a null client fails at construction
     * rather than in run.
     */
    public DeferredTaskLibraryInternals(MeasurementClient measurementClient, long j) {
        this.mode = 7;
        this.generation = j;
        Objects.requireNonNull(measurementClient);
        this.target = measurementClient;
    }

    public DeferredTaskLibraryInternals(PendingServiceCall pendingCall, long j) {
        this.mode = 8;
        this.generation = j;
        Objects.requireNonNull(pendingCall);
        this.target = pendingCall;
    }
}

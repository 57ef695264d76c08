package rx;

import io.reactivex.rxjava3.core.SingleEmitter;

/** A location source's last known fix, emitted once to a Single's emitter. */
public interface LastLocationSource {
    void pushLastLocation(SingleEmitter emitter);
}

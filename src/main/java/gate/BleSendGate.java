package gate;

import app.binding2.OperationMarker;

import java.util.function.BooleanSupplier;

/**
 * Decides whether a queued BLE write may go out now; submit runs the write and returns whether it
 * was started.
 */
public interface BleSendGate extends OperationMarker {
    boolean submit(BooleanSupplier write);
}

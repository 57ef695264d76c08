/*
 * Owns a native runtime handle where 0 means closed. getState and close synchronize on the
 * instance, so a state read cannot race the destroy that zeroes the handle.
 */
package media.runtime;

import com.dravelio.glasses.media.internal.MoycvNative;

import nativestate.RuntimeState;

public final class NativeRuntime implements AutoCloseable {
    public long handle;

    public final void ensureOpen() {
        if (handle == 0L) {
            throw new IllegalStateException("Runtime closed");
        }
    }

    public final synchronized RuntimeState getState() {
        ensureOpen();
        return new RuntimeState(MoycvNative.runtimeState(handle));
    }

    @Override
    public final synchronized void close() {
        long current = this.handle;
        if (current != 0L) {
            MoycvNative.runtimeDestroy(current);
            // Zeroing the handle makes repeat close calls no-ops.
            this.handle = 0L;
        }
    }
}

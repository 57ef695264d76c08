package app.task;

import android.os.SystemClock;

import app.control.ServiceController;

/**
 * Library code that R8 merged into {@link TtsCallback}: media3's DefaultAudioSink pending-exception
 * holder (the first failure kept, rethrown once its 200 ms retry window has passed, the window
 * opened only while no audio track release is pending). media3-exoplayer holds it; nothing in the
 * app calls it, so this file stays out of the build (build/excluded.txt).
 */
final class TtsCallbackLibraryInternals {
    public long generation;
    public long sequence;
    public Object target;

    /**
     * Long.MIN_VALUE + 1 marks the deadline and sequence fields as unset.
     */
    public TtsCallbackLibraryInternals() {
        generation = -9223372036854775807L;
        sequence = -9223372036854775807L;
    }

    /**
     * Collects failures; once the deadline has passed, rethrows the first one with the later ones suppressed.
     */
    public void onFailure(Exception exception) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if ((Exception) this.target == null) {
            this.target = exception;
        }
        // The 200 ms deadline is set only once and only while activeCount is zero or less. Until
        // then, failures are only recorded.
        if (this.generation == -9223372036854775807L && ServiceController.activeCount.get() <= 0) {
            this.generation = 200L + elapsedRealtime;
        }
        long deadline = this.generation;
        if (deadline != -9223372036854775807L && elapsedRealtime >= deadline) {
            Exception pending = (Exception) this.target;
            // Only the failure that arrives after the deadline is attached as suppressed; failures
            // in between are not kept.
            if (pending != exception) {
                pending.addSuppressed(exception);
            }
            // State is reset before throwing so that the next failure starts a new window.
            this.target = null;
            this.generation = -9223372036854775807L;
            this.sequence = -9223372036854775807L;
            throw rethrow(pending);
        }
        this.sequence = elapsedRealtime + 50L;
    }

    /**
     * The unchecked cast lets a checked exception escape without a throws clause. The return type
     * lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}

package callbacks;

import app.log.AppLog;

import com.dravelio.glasses.home.media.stabilize.StabilizeManager;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The error end of the stabilized-source cleanup round (kind 23): the failure is logged and the
 * round's claim is released, so the next queued paths schedule a new round.
 */
public final class DispatchCallback implements Consumer<Throwable> {
    public final StabilizeManager owner;
    public final int kind;

    public DispatchCallback(StabilizeManager owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void accept(Throwable error) {
        AppLog.logErrorWithThrowable("StabilizeManager", "pending cleanup failed", error);
        synchronized (owner.pendingLock) {
            owner.cleanupScheduled.set(false);
        }
    }
}

/*
 * Wraps a caller's callback while a translation stop or AI preemption is outstanding, so the
 * callback is answered at most once whichever path finishes first. Both outcomes first remove the
 * command from the machine's pendingCommands under the lock. The atomic completed flag then lets
 * only the first outcome through. A null callback is allowed and simply gets nothing.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PendingCommand {
    public final TranslationStateMachine machine;
    public final CRPCommandCallback callback;
    public final AtomicBoolean completed;
    /**
     * Only ever turned on, by addPending. partitionPending keeps a command listed while this is
     * set and stopConfirmed is not.
     */
    public boolean stopPending;
    public boolean stopConfirmed;

    public PendingCommand(TranslationStateMachine machine, CRPCommandCallback callback) {
        this.machine = machine;
        this.completed = new AtomicBoolean();
        this.callback = callback;
    }

    public final void failWith(int errorCode) {
        TranslationStateMachine machine = this.machine;
        Object obj = machine.lock;
        synchronized (obj) {
            machine.pendingCommands.remove(this);
        }
        if (this.completed.compareAndSet(false, true)) {
            machine.notifyFailure(errorCode, callback);
        }
    }

    public final void succeed() {
        TranslationStateMachine machine = this.machine;
        Object obj = machine.lock;
        synchronized (obj) {
            machine.pendingCommands.remove(this);
        }
        if (this.completed.compareAndSet(false, true)) {
            CRPCommandCallback callback = this.callback;
            if (callback != null) {
                machine.host.getSafeCallbackInvoker()
                        .runSafely(new SuccessNotifier(0, callback), "bk translation success");
            }
        }
    }
}

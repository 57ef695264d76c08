/*
 * Timer task for a BtConnectionStateStore transfer, chosen by kind. Kind 1 reports a total
 * timeout, kind 0 aborts a transfer still waiting for its first chunk, and any other kind reports
 * an idle timeout.
 */
package app.binding2;

public final class TransferTimeoutTask implements Runnable {
    public final int kind;
    public final BtConnectionStateStore transfer;
    public final long sessionId;

    public TransferTimeoutTask(final BtConnectionStateStore transfer, final long sessionId, final int kind) {
        this.kind = kind;
        this.transfer = transfer;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                BtConnectionStateStore.onTimeout(this.transfer, this.sessionId, "idle timeout");
                return;
            }
            case 1: {
                BtConnectionStateStore.onTimeout(this.transfer, this.sessionId, "total timeout");
                return;
            }
            case 0: {
                final BtConnectionStateStore transfer = this.transfer;
                final long sessionId = this.sessionId;
                // The check and the abort run under the store's monitor, and only when the pending
                // id still matches the session this timer was set for.
                synchronized (transfer) {
                    if (transfer.awaitingFirstChunk && transfer.pendingId == sessionId) {
                        transfer.abort("first chunk timeout", true);
                    }
                }
                return;
            }
        }
    }
}

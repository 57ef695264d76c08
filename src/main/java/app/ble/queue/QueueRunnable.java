/*
 * One Runnable type serves two jobs for CommandDispatcher, chosen by kind: the posted timeout
 * check and the queue retry. Both jobs run while holding the dispatcher's lock, so they never
 * overlap with handleNext, enqueue or reset.
 */
package app.ble.queue;

import android.os.Handler;

import app.avi.util.CommonHelpers;

public final class QueueRunnable implements Runnable {
    public final int kind;
    public final CommandDispatcher owner;

    public QueueRunnable(CommandDispatcher commandDispatcher, int kind) {
        this.kind = kind;
        this.owner = commandDispatcher;
    }

    // kind 0 checks the current message for a timeout; any other kind retries the queue
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CommandDispatcher commandDispatcher = this.owner;
                synchronized (commandDispatcher) {
                    // A timeout task that fires after the command has already finished or been
                    // reset does nothing.
                    if (commandDispatcher.messageHandleComplete) {
                        return;
                    }
                    if (commandDispatcher.current == null) {
                        return;
                    }
                    // If the task fires before the full 5000 ms have passed, for example at 4990
                    // ms, it re-arms for another 5000 ms instead of failing the command.
                    if (!commandDispatcher.isTimedOut()) {
                        Handler handler = commandDispatcher.handler;
                        QueueRunnable queueRunnable = commandDispatcher.timeoutTask;
                        handler.removeCallbacks(queueRunnable);
                        handler.postDelayed(queueRunnable, 5000L);
                        return;
                    }
                    CommonHelpers.logError("message handle timeout");
                    commandDispatcher.onTimeout();
                    return;
                }
            default:
                synchronized (this.owner) {
                    CommandDispatcher commandDispatcher2 = this.owner;
                    // The flag is cleared before handleNext, so that a new busy result can
                    // schedule a fresh retry.
                    commandDispatcher2.retryScheduled = false;
                    commandDispatcher2.handleNext();
                }
        }
    }
}

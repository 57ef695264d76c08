package app.task;

import app.binding2.BkCommandSender;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/**
 * Kind 2: the outcome of a command the connected protocol does not send itself; success tells the
 * callback it went through, otherwise it fails as unsupported (code 100).
 */
public final class CommandOutcomeTask implements Runnable {
    public final CRPCommandCallback callback;
    public final int kind;
    public final boolean success;

    public CommandOutcomeTask(CRPCommandCallback callback, int kind, boolean success) {
        this.callback = callback;
        this.kind = kind;
        this.success = success;
    }

    @Override
    public final void run() {
        if (success) {
            callback.onSuccess();
        } else {
            BkCommandSender.failUnsupported(callback);
        }
    }
}

/*
 * Runnable that calls the callback's onSuccess when run, so a success can be posted to an
 * executor; kind is stored, but every value leads to the same call.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

public final class SuccessNotifier implements Runnable {
    public final CRPCommandCallback callback;

    public final int kind;

    public SuccessNotifier(int kind, CRPCommandCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                this.callback.onSuccess();
                return;
            default:
                this.callback.onSuccess();
                return;
        }
    }
}

/*
 * Runnable that passes the stored failure code to the callback's onFailure when it is run, so the
 * failure can be posted to an executor; every kind value leads to the same call.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

public final class FailureNotifier implements Runnable {
    public final CRPCommandCallback callback;
    public final int code;
    public final int kind;

    public FailureNotifier(CRPCommandCallback callback, int code, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                this.callback.onFailure(this.code);
                return;
            default:
                this.callback.onFailure(this.code);
                return;
        }
    }
}

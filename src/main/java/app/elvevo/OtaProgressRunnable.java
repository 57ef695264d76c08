/*
 * Calls one CRPOtaListener method when run: mode 0 reports that progress is starting, mode 1
 * reports completion, and any other mode reports an abort.
 */
package app.elvevo;

import com.dravelio.glasses.conn.listener.CRPOtaListener;

public final class OtaProgressRunnable implements Runnable {
    public final int mode;
    public final CRPOtaListener listener;

    public OtaProgressRunnable(CRPOtaListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                listener.onProgressStarting();
                break;
            case 1:
                listener.onCompleted();
                break;
            default:
                listener.onAborted();
                break;
        }
    }
}

package app.net;

import jd.h;

public final class CallCanceler {
    /**
     * Guarded by this object's monitor, like call.
     */
    public boolean canceled;
    public h call;

    public final synchronized void attach(h call) {
        this.call = call;
        // A cancel that arrived before the call was attached still applies
        if(this.canceled) {
            call.cancel();
        }
    }

    public final synchronized void cancel() {
        // Set before cancelling, so a call attached later is cancelled at once. notifyAll wakes
        // any threads waiting on this object.
        this.canceled = true;
        h call = this.call;
        if(call != null) {
            call.cancel();
        }

        this.notifyAll();
    }

    public final synchronized boolean isCanceled() {
        return this.canceled;
    }
}

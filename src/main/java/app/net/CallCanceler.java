/*
 * Lets a cancel request reach an OkHttp call whether it arrives before or after the call is
 * attached. All three methods lock on this object, so the flag and the call field are read and
 * written consistently.
 */
package app.net;

import okhttp3.internal.connection.RealCall;

public final class CallCanceler {
    public boolean canceled;
    public RealCall call;

    public final synchronized void attach(RealCall call) {
        this.call = call;
        // A cancel that arrived before the call was attached still applies
        if(this.canceled) {
            call.cancel();
        }
    }

    public final synchronized void cancel() {
        this.canceled = true;
        RealCall call = this.call;
        if(call != null) {
            call.cancel();
        }

        // Wakes every thread waiting on this object's monitor so it can see the canceled flag.
        this.notifyAll();
    }

    public final synchronized boolean isCanceled() {
        return this.canceled;
    }
}

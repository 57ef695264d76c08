/*
 * Relays call state changes from the BaseCallStateListener that is registered on API 31 and above
 * to the shared CallStateTracker.
 */
package phonestate;

import app.calls.CallStateTracker;
import app.notify.BaseCallStateListener;

public final class PhoneStateCallback extends BaseCallStateListener {
    public final CallStateTracker tracker;

    public PhoneStateCallback(CallStateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onCallStateChanged(int state) {
        this.tracker.onCallStateChanged(state);
    }
}

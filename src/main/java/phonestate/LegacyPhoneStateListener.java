/*
 * Forwards call state changes from the PhoneStateListener used below API 31 to the shared
 * CallStateTracker, passing the state and dropping the phone number.
 */
package phonestate;

import android.telephony.PhoneStateListener;
import app.calls.CallStateTracker;

public final class LegacyPhoneStateListener extends PhoneStateListener {
    public final CallStateTracker tracker;

    public LegacyPhoneStateListener(CallStateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        this.tracker.onCallStateChanged(state);
    }
}

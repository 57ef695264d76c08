/*
 * Receives call state changes through the older PhoneStateListener API and forwards the state and
 * number to CallStateDispatcher.dispatchCallState.
 */
package app.notify;

import android.telephony.PhoneStateListener;

public final class LegacyCallStateListener extends PhoneStateListener {

    @Override
    public final void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        CallStateDispatcher.dispatchCallState(state, phoneNumber);
    }
}

/*
 * Wraps the shared wear-check state for one address and session, passing on reports only while
 * that session is still valid. Stale reports are logged and never reach the preference or live
 * value.
 */
package device.firmware;

import app.binding.AuthClock;
import app.log.AppLog;
import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;

public final class WearCheckCallback implements CRPWearCheckCallback {
    public final WearCheckState state;
    public final AuthClock session;
    public final String address;
    public final long sessionId;

    public WearCheckCallback(WearCheckState state, AuthClock session, String address, long sessionId) {
        this.state = state;
        this.session = session;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public void onWearCheckState(boolean isOpen) {
        if (!session.isSessionValid(sessionId, address)) {
            AppLog.logInfoDefault("Ignore stale wear check callback, address=" + address
                    + ", sessionId=" + sessionId);
            return;
        }
        state.onWearCheckState(isOpen);
    }
}

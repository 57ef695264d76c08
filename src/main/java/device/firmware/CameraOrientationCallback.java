/*
 * Handles one camera-orientation query reply and applies it to the shared orientation state only
 * when that state's pending request still matches this reply. The check and the apply happen under
 * the state's lock.
 */
package device.firmware;

import app.binding.BleSessionHolder;
import app.log.AppLog;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;

public final class CameraOrientationCallback implements CRPCameraOrientationCallback {
    public final int generation;
    public final String address;
    public final long sessionId;

    public CameraOrientationCallback(int generation, long sessionId, String address) {
        this.generation = generation;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public void onCameraOrientation(boolean isPortrait) {
        CameraOrientationState state = CameraOrientationHolder.state;
        synchronized (state) {
            // Five conditions must all hold: a request is pending, the generation matches, the
            // session id matches, the normalized addresses are equal, and the session is still
            // valid.
            if (!state.pending
                    || generation != state.generation
                    || sessionId != state.pendingSessionId
                    || !state.pendingAddress.equals(CameraOrientationState.normalizeAddress(address))
                    || !BleSessionHolder.manager.isSessionValid(sessionId, address)) {
                AppLog.logInfoDefault("Ignore stale camera orientation callback, generation=" + generation
                        + ", address=" + address + ", sessionId=" + sessionId);
            } else {
                // Clearing pending and the callback before applying means a repeat reply fails the
                // check. Later reports that reach the state directly take its own current-session
                // path.
                state.pending = false;
                state.callback = null;
                state.applyOrientation(address, sessionId, isPortrait);
            }
        }
    }
}

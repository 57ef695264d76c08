/*
 * Shared check for Camera LED replies: it reports whether a session id is still valid for an
 * address and logs the callback kind when it is not.
 */
package device.firmware;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.log.AppLog;
import com.dravelio.glasses.conn.callback.CRPCameraLedLevelCallback;

public abstract class CameraLedSessionGuard implements CRPCameraLedLevelCallback {
    /**
     * The callback argument only labels the log line, such as "level" or "unsupported"; it does
     * not change the result.
     */
    public static boolean checkSession(long sessionId, String address, String callback) {
        AuthClock manager = BleSessionHolder.manager;
        boolean valid = manager.isSessionValid(sessionId, address);
        if (!valid) {
            AppLog.logInfoDefault("Ignore stale Camera LED " + callback + " callback, address=" + address
                    + ", sessionId=" + sessionId);
        }
        return valid;
    }
}

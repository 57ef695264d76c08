/*
 * Immutable key of an address and a session id.
 */
package device.firmware;

import android.text.TextUtils;

import java.util.Locale;

public final class DeviceKey {
    public final String address;
    public final long sessionId;

    public DeviceKey(String address, long sessionId) {
        // Null or empty becomes ""; anything else is trimmed and upper-cased in Locale.US, so "
        // aa:bb " becomes "AA:BB", keeping its separators.
        this.address = TextUtils.isEmpty(address) ? "" : address.trim().toUpperCase(Locale.US);
        this.sessionId = sessionId;
    }
}

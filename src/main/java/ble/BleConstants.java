/*
 * Holds one UUID constant, parsed once from its string form at interface initialization.
 */
package ble;

import java.util.UUID;

public interface BleConstants {
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}

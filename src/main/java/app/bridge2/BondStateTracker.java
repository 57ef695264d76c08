package app.bridge2;

import app.log.AppLog;

/**
 * Notes in the bond flow log each classic Bluetooth bond the phone dropped (BOND_NONE while
 * Bluetooth is on).
 */
public final class BondStateTracker {
    public static final BondStateTracker INSTANCE = new BondStateTracker();

    public void markBondRemoved(String address, String reason) {
        AppLog.logMessage("BtBondFlow bond removed address=" + BluetoothBondManager.normalizeAddress(address) + " reason=" + reason);
    }
}

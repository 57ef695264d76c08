/*
 * Immutable holder for one Bluetooth profile query result: the device's BT MAC plus paired, HFP
 * and A2DP flags. All four are set once in the constructor and printed by toString for logging.
 */
package app.bt;

/**
 * 查询结果数据对象。
 */
public final class BtProfileState {
    public final boolean btPaired;
    public final boolean hfpConnected;
    public final boolean a2dpConnected;
    public final String deviceBtMac;

    public BtProfileState(String deviceBtMac, boolean btPaired, boolean hfpConnected, boolean a2dpConnected) {
        this.btPaired = btPaired;
        this.hfpConnected = hfpConnected;
        this.a2dpConnected = a2dpConnected;
        this.deviceBtMac = deviceBtMac;
    }

    @Override
    public final String toString() {
        // The label differs from the class name, and the text always ends with complete=true
        // whatever the flags hold.
        return "BtProfileStateInfo{" +
                "btPaired=" + btPaired +
                ", hfp=" + hfpConnected +
                ", a2dp=" + a2dpConnected +
                ", deviceBtMac=" + deviceBtMac +
                ", complete=true}";
    }
}

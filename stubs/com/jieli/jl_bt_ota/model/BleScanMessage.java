// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): what a BLE scan found about one device.
package com.jieli.jl_bt_ota.model;

public class BleScanMessage {
    private byte[] rawData;
    private int rssi;

    public byte[] getRawData() {
        return rawData;
    }

    public BleScanMessage setRawData(byte[] rawData) {
        this.rawData = rawData;
        return this;
    }

    public int getRssi() {
        return rssi;
    }

    public BleScanMessage setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }
}

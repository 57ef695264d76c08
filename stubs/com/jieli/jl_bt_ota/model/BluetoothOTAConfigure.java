// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): how one OTA runs (link, timing, MTU) and which firmware it sends.
package com.jieli.jl_bt_ota.model;

public class BluetoothOTAConfigure {
    private int priority;
    private boolean useAuthDevice;
    private int bleIntervalMs;
    private int timeoutMs;
    private int mtu;
    private boolean needChangeMtu;
    private boolean useReconnect;
    private String firmwareFilePath;
    private byte[] firmwareFileData;

    public static BluetoothOTAConfigure createDefault() {
        return new BluetoothOTAConfigure().setBleIntervalMs(500).setTimeoutMs(3000).setMtu(20);
    }

    public int getPriority() { return priority; }
    public BluetoothOTAConfigure setPriority(int priority) { this.priority = priority; return this; }
    public boolean isUseAuthDevice() { return useAuthDevice; }
    public BluetoothOTAConfigure setUseAuthDevice(boolean useAuthDevice) { this.useAuthDevice = useAuthDevice; return this; }
    public int getBleIntervalMs() { return bleIntervalMs; }
    public BluetoothOTAConfigure setBleIntervalMs(int bleIntervalMs) { this.bleIntervalMs = bleIntervalMs; return this; }
    public int getTimeoutMs() { return timeoutMs; }
    public BluetoothOTAConfigure setTimeoutMs(int timeoutMs) { this.timeoutMs = timeoutMs; return this; }
    public int getMtu() { return mtu; }
    public BluetoothOTAConfigure setMtu(int mtu) { this.mtu = mtu; return this; }
    public boolean isNeedChangeMtu() { return needChangeMtu; }
    public BluetoothOTAConfigure setNeedChangeMtu(boolean needChangeMtu) { this.needChangeMtu = needChangeMtu; return this; }
    public boolean isUseReconnect() { return useReconnect; }
    public BluetoothOTAConfigure setUseReconnect(boolean useReconnect) { this.useReconnect = useReconnect; return this; }
    public String getFirmwareFilePath() { return firmwareFilePath; }
    public BluetoothOTAConfigure setFirmwareFilePath(String firmwareFilePath) { this.firmwareFilePath = firmwareFilePath; return this; }
    public byte[] getFirmwareFileData() { return firmwareFileData; }
    public BluetoothOTAConfigure setFirmwareFileData(byte[] firmwareFileData) { this.firmwareFileData = firmwareFileData; return this; }
}

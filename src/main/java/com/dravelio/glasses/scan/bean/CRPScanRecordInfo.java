/*
 * Mutable holder for a scanned device's firmware type and battery level, readable through getters
 * and printed by toString.
 */
package com.dravelio.glasses.scan.bean;

import app.enhance.StateNames;

public class CRPScanRecordInfo {
    private int battery;
    private String firmwareType;

    public final int getBattery() {
        return this.battery;
    }

    public final String getFirmwareType() {
        return this.firmwareType;
    }

    public final void setBattery(int battery) {
        this.battery = battery;
    }

    public final void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }

    @Override
    public final String toString() {
        // A null firmwareType prints as null; StateNames.appendCodeToBuilder receives the battery
        // and the closing brace and returns the text.
        StringBuilder sb = new StringBuilder("CRPScanRecordInfo{firmwareType='");
        sb.append(this.firmwareType);
        sb.append("', battery=");
        return StateNames.appendCodeToBuilder(sb, this.battery, '}');
    }
}

// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): the device's answer about its firmware layout.
package com.jieli.jl_bt_ota.model.response;

public class TargetInfoResponse {
    private boolean supportDoubleBackup;
    private int singleBackupOtaWay;

    public boolean isSupportDoubleBackup() {
        return supportDoubleBackup;
    }

    public void setSupportDoubleBackup(boolean supportDoubleBackup) {
        this.supportDoubleBackup = supportDoubleBackup;
    }

    public int getSingleBackupOtaWay() {
        return singleBackupOtaWay;
    }

    public void setSingleBackupOtaWay(int singleBackupOtaWay) {
        this.singleBackupOtaWay = singleBackupOtaWay;
    }
}

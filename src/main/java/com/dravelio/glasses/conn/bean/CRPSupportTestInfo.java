/*
 * Pairs a Boolean list with a raw byte array, both stored by reference. toString renders the bytes
 * as hex through ImageBackupUtils.
 */
package com.dravelio.glasses.conn.bean;

import java.util.List;

import app.util4.ImageBackupUtils;

public class CRPSupportTestInfo {
    private List<Boolean> list;
    /**
     * The array is not copied, so later changes the caller makes to it are visible here and in
     * toString.
     */
    private byte[] rawBytes;

    public CRPSupportTestInfo(List<Boolean> list, byte[] rawBytes) {
        this.list = list;
        this.rawBytes = rawBytes;
    }

    public List<Boolean> getList() {
        return list;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    @Override
    public final String toString() {
        return "CRPSupportTestInfo{" +
                "list=" + list +
                ", rawBytes=" + ImageBackupUtils.bytesToHex(rawBytes) +
                '}';
    }
}

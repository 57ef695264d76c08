/*
 * Holds a Boolean list and a list of raw byte arrays, both by reference. toString shows each array
 * in hex.
 */
package com.dravelio.glasses.conn.bean;

import java.util.List;

import app.util4.ImageBackupUtils;

public class CRPTestResultInfo {
    private List<Boolean> list;
    private List<byte[]> rawList;

    public CRPTestResultInfo(List<Boolean> list, List<byte[]> rawList) {
        this.list = list;
        this.rawList = rawList;
    }

    public List<Boolean> getList() {
        return list;
    }

    public List<byte[]> getRawList() {
        return rawList;
    }

    @Override
    public final String toString() {
        // With two arrays the result is [h1,h2], where each h is the bytesToHex form of one array.
        // An empty rawList gives [], and a null one throws NullPointerException.
        StringBuilder stringBuilder = new StringBuilder("[");
        for (int i = 0; i < rawList.size(); i++) {
            stringBuilder.append(ImageBackupUtils.bytesToHex(rawList.get(i)));
            // Skips the comma after the last element, so no trailing separator appears.
            if (i != rawList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append("]");
        return "CRPTestResultInfo{" +
                "list=" + list +
                ", rawList=" + stringBuilder.toString() +
                '}';
    }
}

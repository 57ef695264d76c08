/*
 * Groups a RelativeDay with two integer lists, charging values and voltage values, kept by
 * reference and printed together by toString.
 */
package com.dravelio.glasses.conn.bean;

import app.model.types.RelativeDay;

import java.util.List;

public class CRPVoltageInfo {
    private RelativeDay historyDay;
    /**
     * The constructor does not require chargingArray and voltageArray to have the same length.
     * Both are stored as passed, and null is accepted.
     */
    private List<Integer> chargingArray;
    private List<Integer> voltageArray;

    public CRPVoltageInfo(RelativeDay historyDay, List<Integer> chargingArray, List<Integer> voltageArray) {
        this.historyDay = historyDay;
        this.chargingArray = chargingArray;
        this.voltageArray = voltageArray;
    }

    public List<Integer> getChargingArray() {
        return chargingArray;
    }

    public RelativeDay getHistoryDay() {
        return historyDay;
    }

    public List<Integer> getVoltageArray() {
        return voltageArray;
    }

    @Override
    public final String toString() {
        return "CRPVoltageInfo{" +
                "historyDay=" + historyDay +
                ", chargingArray=" + chargingArray +
                ", voltageArray=" + voltageArray +
                '}';
    }
}

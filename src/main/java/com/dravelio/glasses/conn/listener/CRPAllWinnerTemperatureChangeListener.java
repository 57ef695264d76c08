package com.dravelio.glasses.conn.listener;

/**
 * Told the temperature the glasses' Allwinner chip reports.
 */
public interface CRPAllWinnerTemperatureChangeListener {
    void onTemperatureChange(int temperature);
}

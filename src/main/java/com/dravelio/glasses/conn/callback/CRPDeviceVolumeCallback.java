/*
 * Reports the current volume together with its maximum and minimum bounds.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPDeviceVolumeCallback {

    void onDeviceVolume(int volume, int maxVolume, int minVolume);

}

package com.dravelio.glasses.conn.listener;

import app.model.types.SourceType;

/**
 * Follows the glasses' Wi-Fi: the address they stream from, whether the phone is on their
 * network, and the state of a transfer of the given source type.
 */
public interface CRPWifiChangeListener {
    void onLiveUrlChanged(String url);

    void onWifiConnectionStateChanged(boolean connected);

    void onWifiStateChange(SourceType type, int state);
}

package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.StaLiveState;

/**
 * Told the glasses' live-stream (Wi-Fi station) state whenever it changes.
 */
public interface CRPSTALiveChangeListener {
    void onLiveStateChanged(StaLiveState state);
}

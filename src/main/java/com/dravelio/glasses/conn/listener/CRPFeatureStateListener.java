package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.RunningStatus;

public interface CRPFeatureStateListener {

    /**
     * Reports the running status of the glasses' features.
     */
    void onFeatureStateChanged(RunningStatus runningStatus);
}

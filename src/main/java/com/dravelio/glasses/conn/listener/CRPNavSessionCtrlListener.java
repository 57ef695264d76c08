package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.NavSessionCtrl;

/**
 * Told of the navigation session commands the glasses send.
 */
public interface CRPNavSessionCtrlListener {
    void onNavSessionCtrl(NavSessionCtrl ctrl);
}

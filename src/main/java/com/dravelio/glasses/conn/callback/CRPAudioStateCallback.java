/*
 * Delivers a CRPAudioStateInfo to its only method, onAudioState.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;

public interface CRPAudioStateCallback {

    void onAudioState(CRPAudioStateInfo audioStateInfo);

}

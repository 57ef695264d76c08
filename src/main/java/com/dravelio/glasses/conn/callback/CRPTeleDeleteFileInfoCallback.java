/*
 * Receives a TeleDeleteFileInfo response through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.TeleDeleteFileInfo;

public interface CRPTeleDeleteFileInfoCallback {

    void onTeleDeleteFileInfoState(TeleDeleteFileInfo response);
}

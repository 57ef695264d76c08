/*
 * Receives a MsgNotifyConfig through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.MsgNotifyConfig;

public interface CRPNotificationConfigCallback {
    void onNotificationConfig(MsgNotifyConfig config);
}

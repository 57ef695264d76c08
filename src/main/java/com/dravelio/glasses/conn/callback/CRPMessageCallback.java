/*
 * Receives the IDs of the supported messages as a byte array.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPMessageCallback {
    void onSupportMessageList(byte[] messageIds);
}

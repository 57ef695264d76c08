/*
 * Reports whether a sent command succeeded, or that it failed with an int code.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPCommandCallback {
    /**发送命令成功回调*/
    void onSuccess();

    /**发送命令失败回调*/
    void onFailure(int code);
}

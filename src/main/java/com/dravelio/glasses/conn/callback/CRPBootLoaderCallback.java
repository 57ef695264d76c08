package com.dravelio.glasses.conn.callback;

/** BootLoader 状态回调。 */
public interface CRPBootLoaderCallback {

    /**
     * BootLoader 状态读取成功。
     *
     * @param enabled true 为启用，false 为关闭
     */
    void onBootLoaderState(boolean enabled);
}

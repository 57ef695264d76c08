package com.dravelio.glasses.conn.callback;

/** 强制会话关闭回调。 */
public interface CRPForceTaskShutdownCallback {

    /**
     * 强制关闭成功。
     *
     * @param result 设备返回的结果值
     */
    void onForceTaskShutdown(int result);

    /**
     * 强制关闭失败。
     *
     * @param code 错误码
     */
    void onFailure(int code);
}

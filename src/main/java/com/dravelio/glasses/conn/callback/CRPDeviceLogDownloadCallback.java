package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;

/**
 * 拉取设备日志回调。
 */
public interface CRPDeviceLogDownloadCallback {

    /**
     * 阶段与进度，方便业务层按阶段显示。
     *
     * @param stage   当前阶段
     * @param percent 当前阶段的进度百分比
     * @param speed   下载速度
     */
    void onProgress(CRPDeviceLogResult.Stage stage, int percent, int speed);

    /**
     * Called once the pull completes, with the final result.
     */
    void onSuccess(CRPDeviceLogResult result);

    /**
     * Failures carry a typed error; cancellation comes through onCancelled instead.
     */
    void onFailure(CRPDeviceLogResult.Error error);

    /** 下载被取消时回调。 */
    void onCancelled();
}

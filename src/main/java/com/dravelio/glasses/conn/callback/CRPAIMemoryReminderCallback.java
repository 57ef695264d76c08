package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.GallaLinReminderList;

/** AI 回忆提醒列表回调。 */
public interface CRPAIMemoryReminderCallback {

    /**
     * 提醒列表读取成功。
     *
     * @param reminderList 设备返回的提醒列表
     */
    void onSuccess(GallaLinReminderList reminderList);

    /**
     * 提醒列表读取失败。
     *
     * @param code 错误码
     */
    void onFailure(int code);
}

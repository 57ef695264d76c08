/*
 * Carries the reply to a summary-task request: a status, error code and message around a DataBean
 * payload. Only the payload's task id is read, through getData().getTaskId().
 */
package com.dravelio.glasses.ai.transcription.bean;

public class SummaryTaskInfo {
    // 提交状态
    private String status;
    // 错误码
    private String errCode;
    // 错误展示信息
    private String message;
    // 任务信息
    private DataBean data;

    public final DataBean getData() {
        return data;
    }

    /**
     * Holds summary id, scene and status as well, but exposes only the task id.
     */
    public static class DataBean {
        private String summary_id;
        private String task_id;       // 任务id
        private String status;        // 当前任务的状态    processing（处理中） completed（完成） failed（失败） pending（等待处理）
        private String scene;        // 当前摘要的场景
        private String message;      // 消息响应内容

        /**
         * Null if the payload carried no task id.
         */
        public final String getTaskId() {
            return task_id;
        }
    }
}

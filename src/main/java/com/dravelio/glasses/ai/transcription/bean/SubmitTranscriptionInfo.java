/*
 * Carries the reply to a transcription-task submission: a status, error code and message around a
 * DataBean payload. Callers reach the task id through getData().getTaskId(), so they must check
 * getData() for null first.
 */
package com.dravelio.glasses.ai.transcription.bean;

public class SubmitTranscriptionInfo {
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

    public static class DataBean {
        private String task_id;
        private String file_name;
        private int file_size;
        private String status;  // 任务状态 processing（处理中） completed（完成） failed（失败） pending（等待处理）
        private String created_at;
        private String message;

        /**
         * Only the task id is exposed; file name, size, status and timestamps are held but unread.
         */
        public final String getTaskId() {
            return task_id;
        }
    }
}

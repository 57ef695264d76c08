/*
 * Carries the reply to a text-only transcription submission: a status, error code and message
 * around a DataBean payload. Unlike the plain submission reply, it also exposes the error code, so
 * callers can inspect a failure before reading getData().getTaskId().
 */
package com.dravelio.glasses.ai.transcription.bean;

public class TextOnlyTranscriptionInfo {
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
     * Null when the reply set no error code.
     */
    public final String getErrCode() {
        return errCode;
    }

    public static class DataBean {
        private String task_id;
        private String file_name;
        private String status;  // 任务状态 processing（处理中） completed（完成） failed（失败） pending（等待处理）
        private String created_at;
        private String message;

        public final String getTaskId() {
            return task_id;
        }
    }
}

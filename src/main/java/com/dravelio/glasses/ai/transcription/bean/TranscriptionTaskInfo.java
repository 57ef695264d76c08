/*
 * Carries one transcription task's state and output: a status, error code and message around a
 * DataBean. Callers compare getStatus() with the TASK_STATUS_* constants, then check
 * getStatusCode(). On completion they read the segment list from getResult(), translated segments
 * from getTranslationResult() and an optional summary from getSummaryInfo(). ResultBean setters
 * let segments be edited before reuse, for example in TextOnlyTranscriptionRequest.
 */
package com.dravelio.glasses.ai.transcription.bean;

import java.util.List;

public class TranscriptionTaskInfo {

    /**
     * These four strings are the only task states listed in the field comments. Compare them
     * against DataBean.getStatus().
     */
    public static final String TASK_STATUS_COMPLETED = "completed";
    public static final String TASK_STATUS_FAILED = "failed";
    public static final String TASK_STATUS_PENDING = "pending";
    public static final String TASK_STATUS_PROCESSING = "processing";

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

        /**
         * status_code defaults to 0, which equals STATUS_CODE_OK, so a reply without a code reads
         * as OK.
         */
        public static final int STATUS_CODE_OK = 0;
        public static final int STATUS_CODE_INVALID_AUDIO = 1001;
        public static final int STATUS_CODE_UNKNOWN_ERROR = 9999;

        private int status_code;
        private String task_id;
        private String file_name;
        private int file_size;
        private String status;        // 任务状态 processing（处理中） completed（完成） failed（失败） pending（等待处理）
        private String created_at;
        private String error_message;    // 消息响应内容

        // 摘要信息
        private SummaryInfoBean summary_info;
        // 音频转译内容
        private List<ResultBean> result;
        // 翻译语种
        private String translation_language;
        // 音频翻译内容
        private List<ResultBean> translation_result;

        private String completed_at;
        private String updated_at;

        /**
         * Raw list of ResultBean segments; null when the task produced none.
         */
        public final List getResult() {
            return result;
        }

        public final String getStatus() {
            return status;
        }

        public final int getStatusCode() {
            return status_code;
        }

        /**
         * Null when the task has no summary. The summary's own status is separate from the task
         * status.
         */
        public final SummaryInfoBean getSummaryInfo() {
            return summary_info;
        }

        /**
         * Same element type as getResult(), filled only when a translation language was set.
         */
        public final List getTranslationResult() {
            return translation_result;
        }

        /**
         * Summary of the task in one scene, with its own status, text and error message.
         */
        public static class SummaryInfoBean {
            // 场景
            private String scene;
            // 完成状态
            private String status;
            // 场景摘要
            private String summary;
            // 错误消息
            private String error_msg;
            // 摘要ID
            private String summary_id;
            // 摘要创建时间
            private String created_at;
            // 摘要更新时间
            private String updated_at;

            public final String getStatus() {
                return status;
            }

            public final String getSummary() {
                return summary;
            }
        }

        /**
         * One transcribed segment: text, speaker id and start/end times. Times are ints; their
         * unit is not stated.
         */
        public static class ResultBean {
            // 音频转译后的内容
            private String text_seg;
            // 说话人ID
            private int speaker_id;
            // 开始时间
            private int start;
            private int end;

            public final int getEnd() {
                return end;
            }

            public final int getSpeakerId() {
                return speaker_id;
            }

            public final int getStart() {
                return start;
            }

            public final String getTextSeg() {
                return text_seg;
            }

            public final void setEnd(int end) {
                this.end = end;
            }

            /**
             * Sets the speaker to 0, the same value as a never-set int, so a cleared id cannot be
             * told apart from a missing one.
             */
            public final void clearSpeakerId() {
                this.speaker_id = 0;
            }

            public final void setStart(int start) {
                this.start = start;
            }

            public final void setTextSeg(String text_seg) {
                this.text_seg = text_seg;
            }
        }
    }
}

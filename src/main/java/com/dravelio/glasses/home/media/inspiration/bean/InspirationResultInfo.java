/*
 * Models a task result response: an outer status, error code and message wrap a serializable
 * DataBean of task fields that Gson fills from snake_case JSON keys through @SerializedName. The
 * string constants name the task states that callers compare against; the list screen's status
 * observer, for example, matches failed and timeout. Both classes override toString to print every
 * field for logging.
 */
package com.dravelio.glasses.home.media.inspiration.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class InspirationResultInfo {

    /**
     * Same value as the HTTP 429 Too Many Requests status, for callers comparing a returned code
     * against it.
     */
    public static final int ERROR_REQUEST_LIMITED_CODE = 429;

    /**
     * All state values are lower case, and callers compare with String.equals, so a status must
     * match exactly, including case.
     */
    public static final String COMPLETED = "completed";
    public static final String FAILED = "failed";
    public static final String PROCESSING = "processing";
    public static final String PENDING = "pending";
    public static final String TIMEOUT = "timeout";

    public String status;
    public String errCode;
    public String message;
    public DataBean data;

    @Override
    public final String toString() {
        return "InspirationResultInfo{" +
                "status='" + status + '\'' +
                ", errCode='" + errCode + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataBean implements Serializable {

        @SerializedName("task_id")
        public String taskId;
        public String status;
        /**
         * A primitive int, so a response without status_code leaves it at 0 rather than null.
         */
        @SerializedName("status_code")
        public int statusCode;
        public String title;
        public String content;
        @SerializedName("result_image_url")
        public String resultImageUrl;
        @SerializedName("error_message")
        public String errorMessage;
        @SerializedName("created_at")
        public String createdAt;
        @SerializedName("updated_at")
        public String updatedAt;
        @SerializedName("completed_at")
        public String completedAt;
        public String language;

        /**
         * Null fields print as the text null, because string concatenation converts them.
         */
        @Override
        public final String toString() {
            return "DataBean{" +
                    "taskId='" + taskId + '\'' +
                    ", status='" + status + '\'' +
                    ", statusCode=" + statusCode +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", resultImageUrl='" + resultImageUrl + '\'' +
                    ", errorMessage='" + errorMessage + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", updatedAt='" + updatedAt + '\'' +
                    ", completedAt='" + completedAt + '\'' +
                    ", language='" + language + '\'' +
                    '}';
        }
    }
}

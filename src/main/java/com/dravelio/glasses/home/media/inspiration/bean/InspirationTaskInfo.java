/*
 * Response envelope whose status, error code and message wrap a serializable task record. Gson
 * maps the task_id and created_at JSON keys to camel-case fields through @SerializedName.
 */
package com.dravelio.glasses.home.media.inspiration.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class InspirationTaskInfo {

    public String status;
    public String errCode;
    public String message;

    public InspirationTaskDataInfo data;

    public static class InspirationTaskDataInfo implements Serializable {

        @SerializedName("task_id")
        public String taskId;
        public String status;
        public String message;
        @SerializedName("created_at")
        public String createdAt;
    }
}

package com.dravelio.glasses.home.media.inspiration.bean;

import java.io.Serializable;

import json.JsonKey;

public class InspirationTaskInfo {

    public String status;
    public String errCode;
    public String message;

    public InspirationTaskDataInfo data;

    /**
     * Same fields as the task data in InspirationListResultInfo, but with JsonKey names and
     * Serializable.
     */
    public static class InspirationTaskDataInfo implements Serializable {

        @JsonKey("task_id")
        public String taskId;
        public String status;
        public String message;
        @JsonKey("created_at")
        public String createdAt;
    }
}

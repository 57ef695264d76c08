/*
 * Response envelope of status, error code and message strings, wrapping a nested record of task
 * id, task status, message and creation time.
 */
package com.dravelio.glasses.home.media.inspiration.bean;

public class InspirationListResultInfo {

    public String status;
    public String errCode;
    public String message;

    public InspirationTaskDataInfo data;

    public static class InspirationTaskDataInfo{

        public String taskId;
        public String status;
        public String message;
        public String createdAt;
    }
}

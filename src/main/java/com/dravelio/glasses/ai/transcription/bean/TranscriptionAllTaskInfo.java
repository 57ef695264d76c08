/*
 * Describes a paged listing of transcription tasks: a status, error code and message around a
 * DataBean that holds page, page size, total count and the current page's tasks. No accessors are
 * declared, so its fields are reachable only through reflection.
 */
package com.dravelio.glasses.ai.transcription.bean;

import java.util.List;

public class TranscriptionAllTaskInfo {
    // 提交状态
    private String status;
    // 错误码
    private String errCode;
    // 错误展示信息
    private String message;
    // 任务信息
    private DataBean data;

    /**
     * page and page_size describe the current page; total counts every task across all pages.
     */
    public static class DataBean {

        // 当前页码
        private int page;
        // 每页数量
        private int page_size;
        // 数据总量
        private int total;
        // 内容列表
        private List<ListBean> list;

        /**
         * Here result is a single String, unlike the segment list in TranscriptionTaskInfo.
         */
        public static class ListBean {

            // 任务id
            private String task_id;
            // 任务状态
            private String status;
            // 文件名称
            private String file_name;
            // 文件大小
            private int file_size;
            // 转录结果
            private String result;
            // 创建时间
            private String created_at;
            // 更新时间
            private String updated_at;
            // 完成时间
            private String completed_at;
            // 错误信息
            private String error_message;


        }
    }

}

/*
 * Lists the summary scenes: a success flag plus a list of DataBean entries, each read only through
 * its scene key.
 */
package com.dravelio.glasses.ai.transcription.bean;

import java.util.List;

public class SummaryScenesInfo {

    // 请求状态
    // true : 成功 ，false : 失败
    private boolean success;
    // 具体数据
    private List<DataBean> data;


    /**
     * Returns the raw list, so each element must be cast to DataBean by the caller.
     */
    public final List getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String scene_key;  // 关键词标识
        private String scene_name; // 场景名称
        private String description;  // 场景描述信息

        public final String getSceneKey() {
            return scene_key;
        }
    }

}

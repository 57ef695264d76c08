/*
 * Builds a text-only transcription request that already holds transcribed segments in result, plus
 * language, scene and summary switches. Callers fill it through setLanguage, setScene, setResult
 * and enableAutoSummarize.
 */
package com.dravelio.glasses.ai.transcription.bean;

import java.util.ArrayList;
import java.util.List;

public class TextOnlyTranscriptionRequest {

    // 语言标识
    private String language;
    // 是否启用多语言识别
    private Boolean multilingual;
    // 生成转录标题
    private Boolean generate_title;
    // 翻译目标语言
    private String translation_language;
    // 自动摘要
    private Boolean auto_summarize;
    // 自动分段摘要
    private Boolean auto_segment_summarize;
    // 在摘要中提取操作项
    private Boolean include_action_items;
    // 场景
    private String scene;
    // 音频文件名
    private String file_name;
    // 音频转译内容
    private List<TranscriptionTaskInfo.DataBean.ResultBean> result;
    // 音频翻译内容
    private List<TranscriptionTaskInfo.DataBean.ResultBean> translation_result;

    public final String getLanguage() {
        return language;
    }

    public final List getResult() {
        return result;
    }

    /**
     * There is no way to clear the flag again. Any Boolean field never set stays null, not false.
     */
    public final void enableAutoSummarize() {
        this.auto_summarize = Boolean.TRUE;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Takes a raw ArrayList, so element types go unchecked here. Code reading the field expects
     * TranscriptionTaskInfo.DataBean.ResultBean entries.
     */
    public final void setResult(ArrayList result) {
        this.result = result;
    }

    /**
     * Stores the scene as given, with no check against known scene keys.
     */
    public final void setScene(String s) {
        this.scene = s;
    }
}

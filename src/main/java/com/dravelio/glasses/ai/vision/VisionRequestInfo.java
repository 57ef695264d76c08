/*
 * Builds a vision request from a prompt and an image URL. The model has a preset default and the
 * language stays null until set. @Keep stops the shrinker from removing or renaming its fields.
 */
package com.dravelio.glasses.ai.vision;

import androidx.annotation.Keep;

@Keep
public class VisionRequestInfo {

    /**
     * 要使用的视觉模型名称
     */
    private String model = "EXAMPLE-VISION-1";
    /**
     * 用户的文本问题或指令
     */
    private String prompt;
    /**
     * 要分析的图片 URL
     */
    private String image_url;
    /**
     * 语言类型
     */
    private String language;

    /**
     * Sets only prompt and image_url; model keeps its default and language stays null.
     */
    public VisionRequestInfo(String prompt, String image_url) {
        this.prompt = prompt;
        this.image_url = image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getLanguage() {
        return language;
    }

    public String getModel() {
        return model;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * A null language leaves the request without a language value.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Replaces the preset model name; no check is made on the value.
     */
    public void setModel(String model) {
        this.model = model;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}

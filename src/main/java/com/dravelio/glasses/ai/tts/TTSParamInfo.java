package com.dravelio.glasses.ai.tts;

import androidx.annotation.Keep;

/**
 * Speech synthesis parameters. The default language is the AI's recognition language (the one its
 * voices are listed in) when the object is constructed, so a later change does not reach existing
 * instances.
 */
@Keep
public class TTSParamInfo {
    /**
     * 要合成的文本内容
     */
    private String input;
    /**
     * 发音人
     * 默认值：Cherry
     */
    private String voice = "Cherry";
    /**
     * 目标语言类型
     */
    private String language = app.keepalive.LanguageHelper.getLanguageCode();
    /**
     * 语速
     * 默认值：1.0
     * 值为 1.0 表示正常语速。
     */
    private float speed = 1.0f;

    public String getInput() {
        return input;
    }

    public String getLanguage() {
        return language;
    }

    public float getSpeed() {
        return speed;
    }

    public String getVoice() {
        return voice;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

}

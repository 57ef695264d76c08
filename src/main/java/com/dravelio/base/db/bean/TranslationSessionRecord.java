/*
 * Holds one translation session's summary: its creation and end times, source and target
 * languages, and its original and translated text. Plain getters and setters only.
 */
package com.dravelio.base.db.bean;

public class TranslationSessionRecord {
    private long id;
    /**
     * Both times start at 0; nothing here checks that endTime is not earlier than createTime.
     */
    private long createTime;
    private long endTime;
    private String sourceLanguage;
    private String targetLanguage;
    /**
     * Each text is a single string per session, holding whatever the caller sets; this class does
     * not build it from chunk records.
     */
    private String originalText;
    private String translatedText;

    public final long getCreateTime() {
        return this.createTime;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final long getId() {
        return this.id;
    }

    public final String getOriginalText() {
        return this.originalText;
    }

    public final String getSourceLanguage() {
        return this.sourceLanguage;
    }

    public final String getTargetLanguage() {
        return this.targetLanguage;
    }

    public final String getTranslatedText() {
        return this.translatedText;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public final void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public final void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public final void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }
}

/*
 * Holds one dialogue session's summary: its creation and end times, the two languages, and its
 * original and translated text, accessed only through plain getters and setters.
 */
package com.dravelio.base.db.bean;

public class DialogueSessionRecord {
    private long id;
    /**
     * Both times are longs that start at 0; nothing here checks that endTime is not earlier than
     * createTime.
     */
    private long createTime;
    private long endTime;
    private String originalText;
    private String translatedText;
    /**
     * These language strings start as null, whereas DialogueRecord starts its language strings as
     * "", so code copying values between the two types should allow for both null and empty.
     */
    private String phoneLanguage;
    private String glassesLanguage;

    public final long getCreateTime() {
        return this.createTime;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final String getGlassesLanguage() {
        return this.glassesLanguage;
    }

    public final long getId() {
        return this.id;
    }

    public final String getOriginalText() {
        return this.originalText;
    }

    public final String getPhoneLanguage() {
        return this.phoneLanguage;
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

    public final void setGlassesLanguage(String glassesLanguage) {
        this.glassesLanguage = glassesLanguage;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public final void setPhoneLanguage(String phoneLanguage) {
        this.phoneLanguage = phoneLanguage;
    }

    public final void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }
}

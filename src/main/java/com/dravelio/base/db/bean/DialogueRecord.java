/*
 * Stores one line of a two-sided dialogue: the original and translated text, the language on each
 * side, a flag for which side produced it, a timestamp and the id of its session. Fields are read
 * and written only through getters and setters, with no checks.
 */
package com.dravelio.base.db.bean;

public class DialogueRecord {
    private long id;
    /**
     * time starts at 0 and sessionId at 1, so a record whose session is never set reports session
     * 1 rather than 0.
     */
    private long time = 0L;
    private long sessionId = 1L;
    private String originalText;
    private String translatedText;
    /**
     * Defaults to false when never set.
     */
    private boolean formGlasses;
    /**
     * Both language fields start as empty strings rather than null, so reading them before a
     * setter runs gives "".
     */
    private String phoneLanguage = "";//手机端语言
    private String glassesLanguage = "";//眼镜端语言

    public final String getGlassesLanguage() {
        return glassesLanguage;
    }

    public final long getId() {
        return id;
    }

    public final String getOriginalText() {
        return originalText;
    }

    public final String getPhoneLanguage() {
        return phoneLanguage;
    }

    public final long getSessionId() {
        return sessionId;
    }

    public final long getTime() {
        return this.time;
    }

    public final String getTranslatedText() {
        return translatedText;
    }

    public final boolean isFormGlasses() {
        return formGlasses;
    }

    public final void setFormGlasses(boolean formGlasses) {
        this.formGlasses = formGlasses;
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

    public final void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }
}

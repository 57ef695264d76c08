/*
 * Stores one translated piece of a session: the session id, a time, the original and translated
 * text, and the source and target languages. Plain getters and setters only.
 */
package com.dravelio.base.db.bean;

public class TranslationChunkRecord {
    private long id;
    /**
     * A long that stays 0 until set; nothing here checks it against any session.
     */
    private long sessionId;
    private long time;
    private String originalText;
    private String translatedText;
    /**
     * Languages are kept on each chunk, so chunks sharing a session id can carry different
     * language pairs; nothing here makes them match.
     */
    private String sourceLanguage;
    private String targetLanguage;

    public final long getId() {
        return this.id;
    }

    public final String getOriginalText() {
        return this.originalText;
    }

    public final long getSessionId() {
        return this.sessionId;
    }

    public final String getSourceLanguage() {
        return this.sourceLanguage;
    }

    public final String getTargetLanguage() {
        return this.targetLanguage;
    }

    public final long getTime() {
        return this.time;
    }

    public final String getTranslatedText() {
        return this.translatedText;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public final void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public final void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public final void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }
}

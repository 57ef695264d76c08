/*
 * Holds one row of a translation list: either a timestamp row or a glasses row with original and
 * translated text held as observable values, plus time, language codes and a sentence-end flag.
 * The constructors differ only in which fields they fill. Every instance starts with empty texts
 * and sentenceEnd false, and isEmpty lets callers skip rows that carry no text.
 */
package com.dravelio.glasses.audio.translation.waveguide.bean;

import android.text.TextUtils;

import app.observable.ObservableValue;

public class TranslationMessage {
    public static final int TYPE_GLASSES = 1;
    public static final int TYPE_TIME = 2;
    public static final String PATTERN = "yyyy-MM-dd HH:mm";
    public int itemType;

    /**
     * Always a timestamp row, because itemType 2 equals TYPE_TIME.
     */
    public TranslationMessage(long time) {
        this.itemType = 2;
        this.time = time;
    }

    public ObservableValue originalText;
    public ObservableValue translatedText;
    public long time;
    public String sourceLanguage;
    public String targetLanguage;
    public Long sessionId;
    public boolean sentenceEnd;


    {
        // Instance initializers run before each constructor body, so the set calls in the
        // constructors below always find these holders already created.
        originalText = new ObservableValue("");
        translatedText = new ObservableValue("");
        sentenceEnd = false;
    }

    public TranslationMessage(int itemType, long time) {
        this.itemType = itemType;
        this.time = time;
    }

    public TranslationMessage(int itemType, String originalText, String translatedText) {
        this.itemType = itemType;
        // The time is taken when the row is built, not passed in by the caller.
        this.time = System.currentTimeMillis();
        this.originalText.set(originalText);
        this.translatedText.set(translatedText);
    }

    public TranslationMessage(int itemType, Long time, String originalText, String translatedText, String sourceLanguage, String targetLanguage) {
        this.itemType = itemType;
        this.time = time;
        this.originalText.set(originalText);
        this.translatedText.set(translatedText);
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    public TranslationMessage(int itemType, long time, String originalText, String translatedText, boolean sentenceEnd) {
        this.time = time;
        this.itemType = itemType;
        this.originalText.set(originalText);
        this.translatedText.set(translatedText);
        this.sentenceEnd = sentenceEnd;
    }

    /**
     * True only when both texts are null or empty; a row with just an original or just a
     * translation counts as non-empty.
     */
    public final boolean isEmpty() {
        return TextUtils.isEmpty((CharSequence) originalText.mValue) && TextUtils.isEmpty((CharSequence) translatedText.mValue);
    }

    @Override
    public final String toString() {
        return "TranslationMessage = {itemType=" + this.itemType + ", time=" + this.time + ", originalText=" + ((String) this.originalText.mValue) + ", translatedText=" + ((String) this.translatedText.mValue) + ", sentenceEnd=" + this.sentenceEnd + '}';
    }
}

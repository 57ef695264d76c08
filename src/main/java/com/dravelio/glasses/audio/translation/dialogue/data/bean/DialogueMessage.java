/*
 * Holds one entry of a phone-and-glasses dialogue: either a time separator (TYPE_TIME, no text) or
 * an utterance whose original and translated text live in ObservableValue holders that observers
 * can watch. Streaming fields (chunkType, transcriptionEnd, translationEnd, sentenceId) record how
 * far each stream has delivered the current sentence. copy() builds a detached instance with its
 * own observable holders and every field carried over.
 */
package com.dravelio.glasses.audio.translation.dialogue.data.bean;

import android.text.TextUtils;

import app.observable.ObservableValue;

public class DialogueMessage {

    public static final String PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Values for chunkType, telling which stream the text came from; UNKNOWN stays until a chunk
     * sets it.
     */
    public static final int CHUNK_TYPE_UNKNOWN = 0;
    public static final int CHUNK_TYPE_TRANSCRIPTION = 1;
    public static final int CHUNK_TYPE_TRANSLATION = 2;

    /**
     * Values for itemType; only TYPE_TIME entries are built without text.
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_GLASSES = 2;
    public static final int TYPE_TIME = 3;

    /**
     * Boxed, so it stays null until assigned; copy() carries it over as is.
     */
    public Long sessionId;

    public String translationSessionId;
    public int itemType;
    /**
     * Milliseconds since the epoch, matching System.currentTimeMillis() used by the text-only
     * constructor.
     */
    public long time;

    public ObservableValue originalText = new ObservableValue("");
    public ObservableValue translatedText = new ObservableValue("");
    public boolean sentenceEnd = false;

    /**
     * 当前消息从哪个流接收：转写或翻译
     */
    public int chunkType = CHUNK_TYPE_UNKNOWN;
    /**
     * 当前句子的转写流是否已结束
     */
    public boolean transcriptionEnd = false;
    /**
     * 当前句子的翻译流是否已结束
     */
    public boolean translationEnd = false;
    /**
     * 当前句子的语音识别 sentenceId
     */
    public int sentenceId = -1;

    public String phoneLanguage;
    public String glassesLanguage;

    /**
     * Time-separator entry: both text holders keep their initial empty string.
     */
    public DialogueMessage(long time) {
        this.itemType = TYPE_TIME; // 1：手机语言、2：眼镜语言、3：时间
        this.time = time;
    }

    public DialogueMessage(int itemType, long time) {
        this.itemType = itemType; // 1：手机语言、2：眼镜语言、3：时间
        this.time = time;
    }

    /**
     * Stamps the entry with the current clock instead of taking a time.
     */
    public DialogueMessage(int itemType, String originalText, String translatedText) {
        this.itemType = itemType; // 1：手机语言、2：眼镜语言
        this.time = System.currentTimeMillis();
        this.originalText.set(originalText);
        this.translatedText.set(translatedText);
    }

    /**
     * time must not be null, because it is unboxed into the primitive field and a null would throw
     * NullPointerException.
     */
    public DialogueMessage(int itemType, Long time, String originalText, String translatedText) {
        this.itemType = itemType; // 1：手机语言、2：眼镜语言
        this.time = time;
        this.originalText.set(originalText);
        this.translatedText.set(translatedText);
    }

    public DialogueMessage(
            int itemType, long time, String originalText, String translatedText, boolean sentenceEnd) {
        this.itemType = itemType; // 1：手机语言、2：眼镜语言
        this.time = time;
        this.originalText.set(originalText);
        this.translatedText.set(translatedText);
        this.sentenceEnd = sentenceEnd;
    }

    /**
     * True only when both texts are empty; TextUtils.isEmpty treats null as empty too, so a holder
     * set to null also counts as blank.
     */
    public boolean isBlank() {
        return TextUtils.isEmpty((CharSequence) originalText.mValue)
                && TextUtils.isEmpty((CharSequence) translatedText.mValue);
    }

    /**
     * Goes through the five-argument constructor so the copy gets fresh ObservableValue holders;
     * setting text on the copy does not notify observers of the original. Fields the constructor
     * does not take are copied one by one below.
     */
    public DialogueMessage copy() {
        DialogueMessage copy =
                new DialogueMessage(
                        itemType, time, (String) originalText.mValue, (String) translatedText.mValue, sentenceEnd);
        copy.sessionId = sessionId;
        copy.translationSessionId = translationSessionId;
        copy.sentenceId = sentenceId;
        copy.chunkType = chunkType;
        copy.transcriptionEnd = transcriptionEnd;
        copy.translationEnd = translationEnd;
        copy.phoneLanguage = phoneLanguage;
        copy.glassesLanguage = glassesLanguage;
        return copy;
    }

    @Override
    public String toString() {
        // Leaves out sessionId, phoneLanguage and glassesLanguage.
        return "DialogueMessage{"
                + "itemType="
                + itemType
                + ", time="
                + time
                + ", originalText="
                + ((String) originalText.mValue)
                + ", translatedText="
                + ((String) translatedText.mValue)
                + ", translationSessionId="
                + translationSessionId
                + ", sentenceId="
                + sentenceId
                + ", sentenceEnd="
                + sentenceEnd
                + ", chunkType="
                + chunkType
                + ", transcriptionEnd="
                + transcriptionEnd
                + ", translationEnd="
                + translationEnd
                + '}';
    }
}

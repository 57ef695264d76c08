/*
 * Holds one streamed piece of live speech output. contentType says whether content is
 * transcription or translation. sentenceId and sentenceEnd let a consumer gather pieces into
 * sentences until sentenceEnd is true. Gson maps the snake_case keys through @SerializedName. The
 * class is Serializable, so instances can be passed where Java serialization is used.
 */
package com.dravelio.glasses.ai.translation;

import android.text.TextUtils;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class TranslationChunkResponse implements Serializable {
    /**
     * Compared against contentType; any other value makes both isTranslation and isTranscription
     * return false.
     */
    private static final String CONNECT_TYPE_TRANSLATION = "translation";
    private static final String CONNECT_TYPE_TRANSCRIPTION = "transcription";

    private String type;
    @SerializedName("session_id")
    private String sessionId;
    private String content; // 内容
    @SerializedName("content_type")
    private String contentType;  // translation:翻译 transcription:转录语言
    private String language;

    /**
     * True on the last piece of a sentence; until then, content for the same sentenceId is
     * partial.
     */
    @SerializedName("sentence_end")
    private boolean sentenceEnd;  // 该句子是否已结束
    @SerializedName("sentence_id")
    private int sentenceId;
    private int index;
    private long timestamp;
    private long id;

    public final String getContent() {
        return content;
    }

    public final String getContentType() {
        return contentType;
    }

    public final String getLanguage() {
        return language;
    }

    public final int getSentenceId() {
        return sentenceId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final boolean isSentenceEnd() {
        return sentenceEnd;
    }

    /**
     * TextUtils.equals treats null safely: a null contentType returns false, not an exception.
     */
    public final boolean isTranscription(){
        return TextUtils.equals(contentType, CONNECT_TYPE_TRANSCRIPTION);
    }

    public final boolean isTranslation(){
        return TextUtils.equals(contentType, CONNECT_TYPE_TRANSLATION);
    }

    @Override
    public final String toString() {
        // Includes every field, content too, so log output carries the full text.
        return "TranslationChunkResponse{" +
                "type='" + type + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", content='" + content + '\'' +
                ", contentType='" + contentType + '\'' +
                ", language='" + language + '\'' +
                ", sentenceEnd=" + sentenceEnd +
                ", sentenceId=" + sentenceId +
                ", index=" + index +
                ", timestamp=" + timestamp +
                ", id=" + id +
                '}';
    }

}

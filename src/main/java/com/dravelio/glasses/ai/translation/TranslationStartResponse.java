/*
 * Holds the start-of-session reply for translation: session id, source and target languages,
 * status and timestamp. The session id is the only value exposed; toString prints all fields for
 * logging.
 */
package com.dravelio.glasses.ai.translation;

import com.google.gson.annotations.SerializedName;

public class TranslationStartResponse {

    private String type;
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("source_lang")
    private String sourceLang;
    @SerializedName("target_lang")
    private String targetLang;
    private String status;
    private long timestamp;

    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Lists every field, including those without getters, so logs show the languages and status.
     */
    @Override
    public final String toString() {
        return "TranslationStartResponse{" +
                "type='" + type + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", sourceLang='" + sourceLang + '\'' +
                ", targetLang='" + targetLang + '\'' +
                ", status='" + status + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}

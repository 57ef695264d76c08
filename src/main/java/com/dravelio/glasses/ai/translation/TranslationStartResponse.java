package com.dravelio.glasses.ai.translation;

import json.JsonField;

/**
 * Opening message of a translation session. Only sessionId has a getter; the other fields are
 * visible only through toString.
 */
public class TranslationStartResponse {

    private String type;
    @JsonField("session_id")
    private String sessionId;
    @JsonField("source_lang")
    private String sourceLang;
    @JsonField("target_lang")
    private String targetLang;
    private String status;
    private long timestamp;

    public final String getSessionId() {
        return sessionId;
    }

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

/*
 * Holds an error message for a translation session: session id, error code, message and timestamp.
 * Gson can fill it, and the setters plus markAsTranslationError let code build the same shape
 * locally.
 */
package com.dravelio.glasses.ai.translation;

import com.google.gson.annotations.SerializedName;

public class TranslationErrorResponse {

    private String type;
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("error_message")
    private String errorMessage;
    private long timestamp;

    public final String getErrorCode() {
        return errorCode;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final String getSessionId() {
        return sessionId;
    }

    /**
     * The code is a String, so compare it with string equality.
     */
    public final void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets type to a fixed "translation_error", the only place in the class where type is written.
     */
    public final void markAsTranslationError() {
        type = "translation_error";
    }

}

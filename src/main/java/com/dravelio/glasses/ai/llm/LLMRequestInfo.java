/*
 * Builds the body of a chat request. The prompt is given at construction; language, coordinates
 * and session ID are optional and stay null until set.
 */
package com.dravelio.glasses.ai.llm;

import androidx.annotation.Keep;

@Keep
public class LLMRequestInfo {

    private String language;
    /**
     * Coordinates are held as strings, not numbers, and nothing here validates them.
     */
    private String latitude;
    private String longitude;
    private String prompt;
    private String session_id;

    /**
     * Only the prompt is assigned, and a null prompt is accepted as is.
     */
    public LLMRequestInfo(String prompt) {
        this.prompt = prompt;
    }

    public String getLanguage() {
        return language;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

}

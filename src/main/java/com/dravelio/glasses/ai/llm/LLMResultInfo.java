/*
 * Holds one piece of model reply text with its session ID; LlmStreamCallback passes each parsed
 * stream line on as one of these.
 */
package com.dravelio.glasses.ai.llm;

import androidx.annotation.Keep;

@Keep
public class LLMResultInfo {

    private String text;
    private String session_id;

    public String getSession_id() {
        return session_id;
    }

    public String getText() {
        return text;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setText(String text) {
        this.text = text;
    }

}

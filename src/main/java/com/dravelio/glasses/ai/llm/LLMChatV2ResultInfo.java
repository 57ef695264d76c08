/*
 * Wraps one chat reply: the request ID and an output whose finish reason marks the final piece.
 */
package com.dravelio.glasses.ai.llm;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class LLMChatV2ResultInfo {

    private OutputBean output;
    private String request_id;

    public OutputBean getOutput() {
        return output;
    }

    public String getRequest_id() {
        return request_id;
    }

    /**
     * False when output is null, or when its reason is null or anything other than the exact
     * string "stop".
     */
    public boolean isFinish() {
        return output != null && TextUtils.equals("stop", output.getFinishReason());
    }

    public void setOutput(OutputBean output) {
        this.output = output;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public static class OutputBean {

        private String finish_reason;

        private String session_id;
        private String text;

        public final String getFinishReason() {
            return finish_reason;
        }

    }

}

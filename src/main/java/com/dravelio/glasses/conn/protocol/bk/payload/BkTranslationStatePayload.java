/*
 * Parses a translation state report from UTF-8 JSON and accepts only the two known states, so
 * every instance holds "idle" or "running".
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import text.Strings;

public final class BkTranslationStatePayload {
    public static final String STATE_IDLE = "idle";
    public static final String STATE_RUNNING = "running";

    private final String state;

    private BkTranslationStatePayload(String state) {
        this.state = state;
    }

    public static BkTranslationStatePayload fromJson(byte[] payload) throws JSONException {
        if (payload == null || payload.length == 0) {
            throw new JSONException("translation state payload empty");
        }
        JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        // A missing key yields an empty string, which the check below rejects. The comparison is
        // case-sensitive, so "Running" also fails.
        String state = json.optString("state", "");
        if (!STATE_IDLE.equals(state) && !STATE_RUNNING.equals(state)) {
            throw new JSONException(Strings.concat("translation state invalid: ", state));
        }
        return new BkTranslationStatePayload(state);
    }

    public String getState() {
        return state;
    }

    public final boolean isRunning() {
        return STATE_RUNNING.equals(state);
    }

    /**
     * Callback through which a parsed state is handed back to the caller.
     */
    public interface ResultCallback {
        void onResult(BkTranslationStatePayload payload);
    }
}

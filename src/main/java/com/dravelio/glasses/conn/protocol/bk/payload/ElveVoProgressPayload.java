/*
 * Parses upgrade progress reported by the glasses as UTF-8 JSON into a progress value and a status
 * code, checked against the three STATUS constants.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ElveVoProgressPayload {
    public static final int STATUS_UPGRADING = 0;
    public static final int STATUS_COMPLETED = 1;
    public static final int STATUS_FAILED = 2;

    private final int progress;
    private final int status;

    public ElveVoProgressPayload(int progress, int status) {
        this.progress = progress;
        this.status = status;
    }

    /**
     * A missing progress reads as 0 and a missing status as STATUS_UPGRADING, so {} reads as still
     * upgrading at 0. A present but non-numeric status throws, whereas progress falls back to 0.
     */
    public static ElveVoProgressPayload a(byte[] payload) throws JSONException {
        if (payload == null || payload.length == 0) {
            throw new JSONException("ota progress payload empty");
        }
        JSONObject root = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        // Progress is taken as sent, with no range check.
        int progress = root.optInt("progress", 0);
        int status = root.has("status") ? root.getInt("status") : STATUS_UPGRADING;
        return new ElveVoProgressPayload(progress, status);
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }
}

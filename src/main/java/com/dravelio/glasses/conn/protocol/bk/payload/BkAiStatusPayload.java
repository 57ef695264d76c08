/*
 * Immutable AI flow status that can only be built through its four factories. Each factory pairs a
 * flow status with an optional error, and none of them sets text.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

public class BkAiStatusPayload {
    public static final String FLOW_STATUS_START = "start";
    public static final String FLOW_STATUS_PAUSE = "pause";
    public static final String FLOW_STATUS_END = "end";
    public static final int ERROR_NO_NETWORK = -1;

    private final String flowStatus;
    private final Integer err;
    private final String text;

    private BkAiStatusPayload(String flowStatus, Integer err, String text) {
        this.flowStatus = flowStatus;
        this.err = err;
        this.text = text;
    }

    public static BkAiStatusPayload createStart() {
        return new BkAiStatusPayload(FLOW_STATUS_START, null, null);
    }

    public static BkAiStatusPayload createPause() {
        return new BkAiStatusPayload(FLOW_STATUS_PAUSE, null, null);
    }

    public static BkAiStatusPayload createEnd() {
        return new BkAiStatusPayload(FLOW_STATUS_END, null, null);
    }

    /**
     * This is the only factory that sets err, giving an end status with ERROR_NO_NETWORK (-1).
     * Under Gson's defaults, as used by BkJsonPayloads, the null err and text of the other
     * factories are left out of the JSON.
     */
    public static BkAiStatusPayload createEndNoNetwork() {
        return new BkAiStatusPayload(FLOW_STATUS_END, ERROR_NO_NETWORK, null);
    }
}

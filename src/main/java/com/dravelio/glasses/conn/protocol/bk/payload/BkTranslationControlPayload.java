/*
 * Represents a request to start or stop translation; the private constructor leaves the two
 * factories as the only way to create one, so action is always ACTION_START or ACTION_STOP.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

public final class BkTranslationControlPayload {
    public static final String ACTION_START = "start";
    public static final String ACTION_STOP = "stop";

    private final String action;

    private BkTranslationControlPayload(String action) {
        this.action = action;
    }

    public static BkTranslationControlPayload createStart() {
        return new BkTranslationControlPayload(ACTION_START);
    }

    public static BkTranslationControlPayload createStop() {
        return new BkTranslationControlPayload(ACTION_STOP);
    }

    public String getAction() {
        return action;
    }
}

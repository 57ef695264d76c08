/*
 * Music control command holding one action code from 0 to 5: play, pause, previous, next, volume
 * up and volume down, in that order.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

public final class BkMusicControlPayload {
    public static final int ACTION_PLAY = 0x00;
    public static final int ACTION_PAUSE = 0x01;
    public static final int ACTION_PREVIOUS = 0x02;
    public static final int ACTION_NEXT = 0x03;
    public static final int ACTION_VOLUME_UP = 0x04;
    public static final int ACTION_VOLUME_DOWN = 0x05;

    private final int action;

    /**
     * Codes outside ACTION_PLAY..ACTION_VOLUME_DOWN are rejected at construction, so every
     * instance holds a listed action; for example, 6 throws IllegalArgumentException.
     */
    public BkMusicControlPayload(int action) {
        if (action < ACTION_PLAY || action > ACTION_VOLUME_DOWN) {
            throw new IllegalArgumentException("action must be in range " + ACTION_PLAY + ".." + ACTION_VOLUME_DOWN);
        }
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

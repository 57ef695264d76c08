/*
 * Carries a single OTA stage number, unchanged, as an event payload.
 */
package app.ota2;

public final class OtaStateEvent {
    public final int stage;

    public OtaStateEvent(int stage) {
        this.stage = stage;
    }
}

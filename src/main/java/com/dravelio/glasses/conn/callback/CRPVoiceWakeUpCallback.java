/*
 * Reports the voice wake-up state as a boolean, and onUnsupported does nothing unless it is
 * overridden.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPVoiceWakeUpCallback {

    void onVoiceWakeUpState(boolean state);

    default void onUnsupported() {
    }
}

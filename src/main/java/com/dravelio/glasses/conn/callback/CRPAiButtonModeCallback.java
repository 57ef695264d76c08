/*
 * Receives the AI button mode as an int, and onUnsupported does nothing unless it is overridden.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPAiButtonModeCallback {

    void onAiButtonMode(int mode);

    default void onUnsupported() {
    }
}

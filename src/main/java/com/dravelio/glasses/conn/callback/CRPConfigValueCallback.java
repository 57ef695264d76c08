/*
 * Returns a config value as an int, and onUnsupported does nothing unless it is overridden.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPConfigValueCallback {
    void onConfigValue(int value);

    default void onUnsupported() {
    }
}

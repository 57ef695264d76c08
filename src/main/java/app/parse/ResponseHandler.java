/*
 * Applies a parsed reply for a request to the device state manager.
 */
package app.parse;

import app.binding2.BkDeviceStateManager;

public interface ResponseHandler {
    public abstract void handle(BkDeviceStateManager mgr, app.command.Command cmd, Object response);
}

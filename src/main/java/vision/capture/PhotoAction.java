/*
 * Strategy for taking a photo; returning false makes runPhotoAction fail the request.
 */
package vision.capture;

import app.device.bk.CommandResultCallback;

public interface PhotoAction {

    boolean process(CommandResultCallback callback);
}

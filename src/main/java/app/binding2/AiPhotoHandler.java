/*
 * Sends an AI-recognition photo request through the connection's command dispatcher, but only
 * while the connection reports a BK session.
 */
package app.binding2;

import app.device.bk.CommandResultCallback;
import com.dravelio.glasses.conn.protos.TakePhoto;
import vision.capture.PhotoAction;

public final class AiPhotoHandler implements PhotoAction {
    public final BleConnection connection;

    public AiPhotoHandler(BleConnection connection) {
        this.connection = connection;
    }

    @Override
    public final boolean process(CommandResultCallback callback) {
        BleConnection connection = this.connection;
        // Outside a BK session nothing is sent and the callback is left uncalled.
        if (!connection.isBkSession()) {
            return false;
        }

        TakePhoto.PhotoMode mode = TakePhoto.PhotoMode.ModeAIRecognition;
        connection.commandDispatcher.takePhoto(mode, callback);
        return true;
    }
}

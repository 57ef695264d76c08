/*
 * Default PhotoAction: it builds a take-photo packet in AI recognition mode and sends it at high
 * priority. It returns true once the send call returns, so runPhotoAction never fails a request
 * because of its result.
 */
package vision.capture;

import app.device.bk.CommandResultCallback;

import app.glasses.command.CommandSender;

import app.packet.PhotoPackets;

import com.dravelio.glasses.conn.protos.TakePhoto;

public final class RecognitionPhotoAction implements PhotoAction {

    @Override
    public final boolean process(CommandResultCallback callback) {
        byte[] bytes = PhotoPackets.build(TakePhoto.PhotoMode.ModeAIRecognition);
        CommandSender.getInstance().getClass();
        CommandSender.sendHighPriority(bytes);
        return true;
    }
}

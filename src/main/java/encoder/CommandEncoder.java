package encoder;

import com.dravelio.glasses.conn.protos.AudioCtrl;

import packet.PacketBuilder;

/**
 * Frames an audio control for the glasses (model 3, feature 0, the same pair the glasses' own
 * audio controls arrive under).
 */
public abstract class CommandEncoder {
    public static byte[] encode(AudioCtrl.AudioAction action) {
        return PacketBuilder.build(3, 0, AudioCtrl.newBuilder().setAction(action).build().toByteArray());
    }
}

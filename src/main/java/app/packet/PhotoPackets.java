package app.packet;

import com.dravelio.glasses.conn.protos.TakePhoto;

import packet.PacketBuilder;

/**
 * The glasses' take-photo frame (camera group 2, feature 0; video recording is feature 1).
 */
public final class PhotoPackets {
    private PhotoPackets() {
    }

    public static byte[] build(TakePhoto.PhotoMode mode) {
        return PacketBuilder.build(2, 0, TakePhoto.newBuilder().setMode(mode).build().toByteArray());
    }
}

package packet;

/**
 * Builds one frame of the glasses' BLE protocol: 'M', 'Y', the payload length (16 bits, low byte
 * first), the model and feature bytes, then the payload. Frames are written in chunks of
 * {@link #getPacketSize()} bytes.
 */
public final class PacketBuilder {
    /** Bytes per write at the default ATT MTU of 23 (3 bytes go to the ATT header). */
    public static final int PACKET_SIZE = 20;

    private PacketBuilder() {
    }

    public static byte[] build(int model, int feature, byte[] payload) {
        int length = payload == null ? 0 : payload.length;
        byte[] frame = new byte[6 + length];
        frame[0] = 'M';
        frame[1] = 'Y';
        frame[2] = (byte) length;
        frame[3] = (byte) (length >> 8);
        frame[4] = (byte) model;
        frame[5] = (byte) feature;
        if (length > 0) {
            System.arraycopy(payload, 0, frame, 6, length);
        }
        return frame;
    }

    public static int getPacketSize() {
        return PACKET_SIZE;
    }
}

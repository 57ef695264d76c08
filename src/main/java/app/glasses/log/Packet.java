/*
 * Holds one reassembled frame: the model and feature bytes from its header, the payload after the
 * six header bytes (null when the length field is zero), the whole raw frame, and the owner the
 * parser recorded when the frame began.
 */
package app.glasses.log;

public final class Packet {
    public final byte feature;
    public final byte model;
    public final byte[] payload;
    public final byte[] rawPacket;
    public Object fragmentOwner;

    public Packet(byte model, byte feature, byte[] payload, byte[] rawPacket) {
        this.model = model;
        this.feature = feature;
        this.payload = payload;
        this.rawPacket = rawPacket;
    }

    public byte getFeature() {
        return this.feature;
    }

    public byte getModel() {
        return this.model;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public byte[] getRawPacket() {
        return this.rawPacket;
    }

    public Object getFragmentOwner() {
        return fragmentOwner;
    }
}

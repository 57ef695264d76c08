/*
 * Base packet type made of plain public fields, with identity based only on id; the no-argument
 * constructor passes 2 to Packet's constructor.
 */
package packet;

import protocol.Packet;

import java.util.List;

public abstract class BasePacket extends Packet {
    public long startTime = 0L;
    public long endTime = 0L;
    public long elapsed = 0L;
    public String id;
    public int version;
    public int size;
    public int status;
    public int priority = 1;
    public long timestamp;
    public byte[] payload;
    public int retries;
    public boolean ready;
    public List items;
    public TimestampInfo timestamps;
    public boolean active;
    public HeaderPacket header;
    public boolean urgent;

    public BasePacket() {
        super(2);
    }

    @Override
    public boolean equals(Object another) {
        // Any BasePacket with the same id is equal, whatever its other fields or concrete
        // subclass.
        if (another == null) return false;
        else if (!(another instanceof BasePacket))
            return false;
        else
            return id.equals(((BasePacket) another).id);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing only id; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}

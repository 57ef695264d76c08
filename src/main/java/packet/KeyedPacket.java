/*
 * A BasePacket identified by id plus a stamp. The stamp is timestamps.receivedAt when timestamps
 * is set, and frameId otherwise. equals and hashCode both use this same stamp, so equal packets
 * hash alike. toString returns only the id.
 */
package packet;

import java.util.Objects;

public final class KeyedPacket extends BasePacket {

    public KeyedPacket() {
        // Overwrites type with 3 after BasePacket's constructor has run.
        this.type = 3;
    }


    public long frameId;
    public String tag;

    public byte[] pixels;


    public int width;
    public int height;

    @Override
    public final String toString() {
        return id;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, then id equality through BasePacket.equals.
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        KeyedPacket other = (KeyedPacket) obj;
        // The sources of the stamps may differ. For example, two packets with id "a", one with
        // timestamps.receivedAt 5 and one with no timestamps and frameId 5, are equal.
        return (this.timestamps != null ? this.timestamps.receivedAt : this.frameId) == (other.timestamps != null ? other.timestamps.receivedAt : other.frameId);
    }

    @Override
    public final int hashCode() {
        long stamp = this.timestamps != null ? this.timestamps.receivedAt : this.frameId;
        return Objects.hash(this.id, stamp);
    }

}

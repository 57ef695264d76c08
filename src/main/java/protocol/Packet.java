package protocol;

/**
 * Base of the zip record models: each record carries the type code of its header.
 */
public abstract class Packet {
    public int type;

    public Packet(int type) {
        this.type = type;
    }
}

/*
 * A BasePacket with a single added enabled flag.
 */
package packet;

public final class FlagPacket extends BasePacket {
    public boolean enabled;
}

/*
 * Immutable, normalized form of a decoded response, event or stream packet. It carries the mapped
 * command id, result, payload, raw status, opcode, model/feature and the raw bytes. Arrays are
 * stored and returned as given, without copying.
 */
package app.command;

/**
 * 标准化响应或事件包。
 */
public final class Packet {
    private final CommandId commandId;
    private final PacketType type;
    private final byte[] payload;
    private final int rawStatus;
    private final Channel sourceChannel;
    private final int model;
    private final int feature;
    private final int opcode;
    private final ResultCode result;
    private final byte[] rawPacket;

    /**
     * Short form for opcode-addressed packets: result becomes UNKNOWN, model and feature become
     * -1, and rawPacket is null.
     */
    public Packet(CommandId commandId, PacketType type, byte[] payload, int rawStatus, int opcode) {
        this(commandId, type, ResultCode.UNKNOWN, payload, rawStatus, opcode, -1, -1, null);
    }

    public Packet(CommandId commandId,
                  PacketType type,
                  ResultCode result,
                  byte[] payload,
                  int rawStatus,
                  int opcode,
                  int model,
                  int feature,
                  byte[] rawPacket) {
        this.commandId = commandId;
        this.type = type;
        this.result = result;
        this.payload = payload;
        this.rawStatus = rawStatus;
        this.model = model;
        this.feature = feature;
        this.opcode = opcode;
        this.rawPacket = rawPacket;
        // Both constructors set this field, because the short one delegates here, so
        // getSourceChannel returns COMMAND for every Packet.
        this.sourceChannel = Channel.COMMAND;
    }

    public CommandId getCommandId() {
        return commandId;
    }

    public ResultCode getResult() {
        return result;
    }

    public int getModel() {
        return model;
    }

    public int getFeature() {
        return feature;
    }

    public int getOpcode() {
        return opcode;
    }

    public byte[] getRawPacket() {
        return rawPacket;
    }

    public PacketType getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getRawStatus() {
        return rawStatus;
    }

    public Channel getSourceChannel() {
        return sourceChannel;
    }
}

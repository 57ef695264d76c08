/*
 * Records one command's identity and timing for verbose log lines. Each instance takes the next
 * number from a shared AtomicLong, and its model, feature, opcode and payload size come either
 * from a Command or from a raw packet. markStarted fixes the session, queue and start time once,
 * and log later reports the elapsed milliseconds. logResponse is a static form that reports
 * commandId=NONE.
 */
package app.binding2;

import app.avi.util.CommonHelpers;
import app.command.Command;
import app.command.DeviceSession;
import app.command.Packet;
import app.enhance.StateNames;

import java.util.concurrent.atomic.AtomicLong;

public final class CommandTrace {
    /**
     * Shared by all instances; incrementAndGet gives each trace its own increasing commandId,
     * starting at 1.
     */
    public static final AtomicLong idSequence = new AtomicLong();
    public final long commandId = idSequence.incrementAndGet();
    public final String commandType;
    public final int model;
    public final int feature;
    public final int opcode;
    public final int payloadLength;
    public boolean started;
    public long startNanos;
    public String bleSessionId = "UNBOUND";
    public String queueName = "UNKNOWN";

    public CommandTrace(Command command) {
        this.commandType = String.valueOf(command.getCommandId());
        this.opcode = command.getOpcode();
        // Model and feature are reported only for commands with no opcode and no read target,
        // masked to 0..255; otherwise both are -1.
        this.model = this.opcode < 0 && command.getReadTarget() == null ? (command.getModel() & 0xff) : -1;
        this.feature = this.opcode < 0 && command.getReadTarget() == null ? (command.getFeature() & 0xff) : -1;
        // A null payload counts as 0. For example, a 20-byte payload starting 77, 89 on a command
        // with a negative opcode counts as 14, while the same bytes with an opcode count as 20.
        byte[] payload = command.getPayload();
        // A payload framed with the "MY" header (77, 89) does not count its 6 header bytes.
        this.payloadLength = payload == null ? 0 : payload.length - (this.opcode < 0
                && payload.length >= 6
                && payload[0] == 77
                && payload[1] == 89 ? 6 : 0);
    }

    public CommandTrace(byte[] packet) {
        // A packet of at least 6 bytes starting 77, 89 takes its model from index 4 and its
        // feature from index 5; any other packet is UNKNOWN, with -1 for both.
        boolean myPacket = packet != null
                && packet.length >= 6
                && packet[0] == 77
                && packet[1] == 89;
        this.model = myPacket ? (packet[4] & 0xff) : -1;
        this.feature = myPacket ? (packet[5] & 0xff) : -1;
        this.opcode = -1;
        this.commandType = myPacket
                ? StateNames.formatPair(this.model, "MY_", this.feature, "_")
                : "UNKNOWN";
        this.payloadLength = packet == null
                ? 0
                : Math.max(0, packet.length - (myPacket ? 6 : 0));
    }

    public static String identityHex(Object value) {
        // Names an object by its identity hash in hex, or NONE for null.
        return value == null ? "NONE" : Integer.toHexString(System.identityHashCode(value));
    }

    public final void log(String event, String result) {
        String message;
        synchronized (this) {
            // Elapsed time is in whole milliseconds since markStarted, or 0 before it. The message
            // is built under the trace's lock and logged after the lock is released.
            long elapsed = this.started ? (System.nanoTime() - this.startNanos) / 1000000L : 0L;
            message = event
                    + " bleSessionId=" + this.bleSessionId
                    + ", commandId=" + this.commandId
                    + ", queue=" + this.queueName
                    + ", commandType=" + this.commandType
                    + ", model=" + this.model
                    + ", feature=" + this.feature
                    + ", opcode=" + (this.opcode < 0 ? "N/A" : this.opcode)
                    + ", payloadLength=" + this.payloadLength
                    + ", result=" + result
                    + ", elapsedMs=" + elapsed;
        }
        CommonHelpers.logVerbose(message);
    }

    public static void logResponse(DeviceSession session, Packet packet, String codeText) {
        String message = "command_response"
                + " bleSessionId=" + identityHex(session)
                + ", commandId=NONE"
                + ", commandType=UNKNOWN"
                + ", model=" + packet.getModel()
                + ", feature=" + packet.getFeature()
                + ", opcode=" + packet.getOpcode()
                + ", payloadLength=" + (packet.getPayload() == null ? 0 : packet.getPayload().length)
                + ", result=" + codeText
                + ", errorCode=" + packet.getRawStatus();
        CommonHelpers.logVerbose(message);
    }

    public final synchronized void markStarted(DeviceSession session, String queueName) {
        // Only the first call takes effect; later calls keep the original session, queue and start
        // time.
        if (!this.started) {
            this.started = true;
            this.bleSessionId = identityHex(session);
            this.queueName = queueName;
            this.startNanos = System.nanoTime();
        }
    }

    public final void logResponseDetails(Packet packet, String codeText) {
        log("command_response", codeText + ", responseModel=" + packet.getModel()
                + ", responseFeature=" + packet.getFeature()
                + ", responseOpcode=" + packet.getOpcode()
                + ", errorCode=" + packet.getRawStatus()
                + ", responseResult=" + packet.getResult()
                + ", responseType=" + packet.getType());
    }
}

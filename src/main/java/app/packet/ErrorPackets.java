package app.packet;

import com.dravelio.glasses.conn.protos.AppErrorCode;

import packet.PacketBuilder;

/**
 * The app's error report to the glasses (AI group 3, feature 7, after the flow status 4 and the
 * chat end 5 the app sends there), e.g. NoNetwork when an answer can't be fetched.
 */
public final class ErrorPackets {
    private ErrorPackets() {
    }

    public static byte[] build(AppErrorCode.ErrorCode code) {
        return PacketBuilder.build(3, 7, AppErrorCode.newBuilder().setType(code).build().toByteArray());
    }
}

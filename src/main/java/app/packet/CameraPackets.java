package app.packet;

import com.dravelio.glasses.conn.protos.AudioRecordCtrl;

import packet.PacketBuilder;

/**
 * The glasses' audio recording control frame (group 2, feature 2, the feature the glasses report
 * their recording state on): start or stop, with the total time in seconds (0 for no limit).
 */
public final class CameraPackets {
    private CameraPackets() {
    }

    public static byte[] build(int totalTime, boolean start) {
        AudioRecordCtrl ctrl = AudioRecordCtrl.newBuilder()
                .setType(start ? AudioRecordCtrl.CtrlType.TypeStart : AudioRecordCtrl.CtrlType.TypeStop)
                .setTotalTime(totalTime)
                .build();
        return PacketBuilder.build(2, 2, ctrl.toByteArray());
    }
}

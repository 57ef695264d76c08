/*
 * Music control interface: implementers supply three hook methods, and the default
 * sendMusicControl wraps an in-range action in a packet and sends it through CommandSender at
 * normal priority.
 */
package app.task;

import packet.PacketBuilder;
import app.avi.util.CommonHelpers;
import app.glasses.command.CommandSender;

public interface MusicController {

    void onFinish();

    void onStart();

    void onStop();

    /**
     * 发送音乐控制命令
     *
     * @param action 音乐控制动作，有效范围 0-5，超出范围时只记录错误
     */
    default void sendMusicControl(int action) {
        byte[] packet = null;
        if (action >= 0 && action <= 5) {
            packet = PacketBuilder.build(2, 36, new byte[]{8, (byte) action});
        } else {
            CommonHelpers.logError("sendMusicCtrlCmd invalid action=" + action + ", valid range=0-5");
        }
        if (packet != null) {
            CommandSender.getInstance().sendNormal(packet);
        }
    }
}

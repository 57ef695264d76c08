/*
 * Turns AI playback callbacks into packets for the glasses. Each method builds a packet and hands
 * it to CommandSender on the normal or high-priority path. The INSTANCE singleton holds no state.
 */
package app.task;

import app.glasses.command.CommandSender;
import app.packet.ErrorPackets;
import packet.PacketBuilder;

import com.dravelio.glasses.conn.protos.AiReplyMode;
import com.dravelio.glasses.conn.protos.AppErrorCode;
import com.dravelio.glasses.conn.protos.FlowStatus;

public final class AiStatusSender implements PlaybackCallback {
   public static final AiStatusSender INSTANCE = new AiStatusSender();

   @Override
   public final void onAudioState(boolean enabled) {
      // The flag is serialized as an AiReplyMode message and sent on the normal path.
      byte[] packet = PacketBuilder.build(2, 29, AiReplyMode.newBuilder().setState(enabled).build().toByteArray());
      CommandSender.getInstance().getClass();
      CommandSender.sendNormal(packet);
   }

   @Override
   public final void setAsrIdleReason(FlowStatus.FlowStatusType type) {
      // The idle reason is serialized as a FlowStatus message and sent on the high-priority path.
      byte[] packet = PacketBuilder.build(3, 4, FlowStatus.newBuilder().setType(type).build().toByteArray());
      CommandSender.getInstance().getClass();
      CommandSender.sendHighPriority(packet);
   }

   @Override
   public final void onPlaybackDone() {
      // Playback completion carries no body, so the payload is null.
      byte[] packet = PacketBuilder.build(3, 5, null);
      CommandSender.getInstance().getClass();
      CommandSender.sendNormal(packet);
   }

   @Override
   public final void onPlaybackStopped() {
      // A stopped playback is reported to the glasses as a NoNetwork app error.
      byte[] packet = ErrorPackets.build(AppErrorCode.ErrorCode.NoNetwork);
      CommandSender.getInstance().getClass();
      CommandSender.sendHighPriority(packet);
   }
}

/*
 * Sends camera actions to the glasses through the MusicController callbacks, always on the
 * high-priority path. Start takes a normal-mode photo, stop sends a camera packet built from 0 and
 * true, and finish requests a video recording start. MusicControl installs an instance as its
 * default sender.
 */
package app.task;

import app.glasses.command.CommandSender;
import app.packet.CameraPackets;
import packet.PacketBuilder;
import app.packet.PhotoPackets;

import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.VideoRecord;

public final class CameraCommands implements MusicController {
   @Override
   public final void onStart() {
      byte[] packet = PhotoPackets.build(TakePhoto.PhotoMode.ModeNormal);
      CommandSender.getInstance().getClass();
      CommandSender.sendHighPriority(packet);
   }

   @Override
   public final void onStop() {
      byte[] packet = CameraPackets.build(0, true);
      CommandSender.getInstance().getClass();
      CommandSender.sendHighPriority(packet);
   }

   @Override
   public final void onFinish() {
      byte[] packet = PacketBuilder.build(2, 1, VideoRecord.newBuilder().setAction(VideoRecord.VideoAction.StartRecord).build().toByteArray());
      CommandSender.getInstance().getClass();
      CommandSender.sendHighPriority(packet);
   }
}

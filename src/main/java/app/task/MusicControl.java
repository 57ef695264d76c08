/*
 * Logs each music-control request, then forwards its command to the volatile sender, which can be
 * replaced at runtime and starts as a CameraCommands instance.
 */
package app.task;

import app.log.AppLog;

public abstract class MusicControl {
   public static final CameraCommands defaultSender = new CameraCommands();
   public static volatile MusicController sender = MusicControl.defaultSender;

   public static void sendMusicControl(int command, String action) {
      AppLog.logMessage("sendMusicControl: " + action);
      sender.sendMusicControl(command);
   }
}

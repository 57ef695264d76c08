/*
 * Single shared guard that watches for other audio while the AI assistant is listening. It owns
 * the main-thread handler, the lazily fetched AudioManager and the current AudioFocusRequest.
 * ExternalAudioStarter requests focus and schedules stopRunnable, while focus-loss callbacks call
 * stopAiPlayback and stopListening.
 */
package ai.assistant;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.log.AppLog;

import app.task.AiRuntime;
import app.task.AiSessionController;
import app.task.TaskRunnable;

import app.util4.ImageBackupUtils;

public final class ExternalAudioGuard {
   public static final ExternalAudioGuard INSTANCE = new ExternalAudioGuard();
   public final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Posted 3 s after focus is granted; stopListening removes it if it is still pending.
    */
   public final TaskRunnable stopRunnable = new TaskRunnable(this, 9);
   public AudioManager audioManager;
   /**
    * Set by the starter when it requests focus and cleared when the request is abandoned or
    * refused; the starter skips a new request while it is set.
    */
   public AudioFocusRequest focusRequest;
   public boolean paused;

   public static void stopAiPlayback(String reason) {
      AiSessionController controller = AiRuntime.controller;
      // The chat is exited only when one is in progress; otherwise the reason is just logged.
      if (!AiSessionController.isChatInProgress()) {
         StringBuilder skipMessage = new StringBuilder();
         skipMessage.append("skip stop AI playback, no AI chat in progress, reason = ");
         skipMessage.append(reason);
         AppLog.logDebug("AiExternalAudioGuard", skipMessage.toString());
      } else {
         StringBuilder stopMessage = new StringBuilder();
         stopMessage.append("stop AI playback for external audio, reason = ");
         stopMessage.append(reason);
         AppLog.logDebug("AiExternalAudioGuard", stopMessage.toString());
         AiSessionController.exitChat();
      }
   }

   public final void stopListening() {
      // The delayed stopRunnable is removed even when no focus request is held.
      this.handler.removeCallbacks(this.stopRunnable);
      if (this.audioManager == null) {
         Context context = ImageBackupUtils.appContext.getApplicationContext();
         if (context != null) {
            Object service = context.getSystemService("audio");
            this.audioManager = (AudioManager) service;
         }
      }

      AudioManager manager = this.audioManager;
      AudioFocusRequest request = this.focusRequest;
      // With no request held there is nothing to abandon, so repeated calls do nothing beyond this
      // point.
      if (request == null) {
         return;
      }

      if (manager != null) {
         manager.abandonAudioFocusRequest(request);
      }

      // Clearing the request lets the starter request focus again.
      this.focusRequest = null;
      AppLog.logDebug("AiExternalAudioGuard", "stop external audio listening");
   }
}

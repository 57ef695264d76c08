/*
 * Main-thread task that either starts or stops ExternalAudioGuard's audio focus listening,
 * depending on type. Type 0 lazily gets the AudioManager and requests transient focus. When focus
 * is granted, it keeps the request on the guard and schedules the guard's stop task after 3
 * seconds. Any other type calls stopListening.
 */
package ai.assistant;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;

import app.log.AppLog;

import app.util4.ImageBackupUtils;

/**
 * Type 0 starts listening for external audio via audio focus, any other type stops it.
 */
public final class ExternalAudioStarter implements Runnable {
   public final int type;
   public final ExternalAudioGuard guard;

   public ExternalAudioStarter(ExternalAudioGuard guard, int type) {
      this.type = type;
      this.guard = guard;
   }

   @Override
   public final void run() {
      switch (this.type) {
         case 0: {
            ExternalAudioGuard guard = this.guard;
            if (guard.audioManager == null) {
               Context context = ImageBackupUtils.appContext.getApplicationContext();
               if (context != null) {
                  guard.audioManager = (AudioManager) context.getSystemService("audio");
               }
            }

            AudioManager audioManager = guard.audioManager;
            // No request is made without an AudioManager or while a request is already held, so
            // repeated starts do not stack.
            if (audioManager != null && guard.focusRequest == null) {
               // Usage 1 is media and content type 1 is speech; gain type 3 asks for transient
               // focus that lets other audio duck.
               AudioAttributes attributes = (new AudioAttributes.Builder()).setUsage(1).setContentType(1).build();
               AudioFocusRequest.Builder builder = (new AudioFocusRequest.Builder(3))
                       .setAudioAttributes(attributes).setWillPauseWhenDucked(false);
               AudioFocusChangeListener listener = new AudioFocusChangeListener(guard, 0);
               Handler handler = guard.handler;
               // The request is stored on the guard before the result is checked, and it is
               // cleared again below if focus was not granted (any result other than 1).
               int result = audioManager.requestAudioFocus(guard.focusRequest = builder.setOnAudioFocusChangeListener(listener, handler)
                       .build());
               if (result == 1) {
                  AppLog.logDebug("AiExternalAudioGuard", "start external audio listening");
                  handler.postDelayed(guard.stopRunnable, 3000L);
               } else {
                  guard.focusRequest = null;
                  AppLog.logError("AiExternalAudioGuard",
                          "request audio focus failed, result = " + result);
               }
            }
            return;
         }
         default:
            this.guard.stopListening();
            return;
      }
   }
}

/*
 * Exposes the AIManager singleton's chat and playback state and lets callers exit the chat. It
 * also holds the AiConfig in use and the settings. setConfig swaps the config and resyncs shared
 * credentials under AuthParams.lock, the same lock AiConfig's optical setter takes, so a
 * credential sync does not run in the middle of a config switch.
 */
package app.task;

import com.dravelio.glasses.ai.AIManager;

import auth.AuthParams;
import auth.SharedHolder;

public final class AiSessionController {
   public volatile AiConfig config;
   public final AiSettings settings = new AiSettings();

   public static boolean isChatInProgress() {
      return AIManager.getInstance().isAIChatInProgress();
   }

   /** True while the glasses' AI session (binding2's state 2 ACTIVE_AUDIO or 3 ACTIVE_VISION) runs. */
   public static boolean isTransmitting() {
      // Any other callback type, or no callback at all, counts as not transmitting, because
      // instanceof is false for null.
      if (!(AIManager.getInstance().currentPlaybackCallback() instanceof app.binding2.AiSessionController)) {
         return false;
      }
      app.binding2.AiSessionController session = (app.binding2.AiSessionController) AIManager.getInstance().currentPlaybackCallback();
      synchronized (session.stateLock) {
         return session.state == 2 || session.state == 3;
      }
   }

   /** The AI chat has not yet released its session, as AiSessionReleaseGate polls it. */
   public static boolean isReleasing() {
      return isChatInProgress();
   }

   public static void exitChat() {
      AIManager.getInstance().exit();
   }

   public final void setConfig(AiConfig config) {
      // A null config is rejected before the lock is taken, so the installed config stays in
      // place.
      if (config == null) {
         throw new IllegalArgumentException("AIConfig is required");
      } else {
         synchronized (AuthParams.lock) {
            this.config = config;
            SharedHolder.instance.syncCredentials();
         }
      }
   }
}

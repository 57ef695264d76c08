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

   public static void exitChat() {
      AIManager.getInstance().exit();
   }

   /**
    * Null is rejected. The swap and refresh share AuthParams.lock with AiConfig.setActive.
    */
   public final void setConfig(AiConfig config) {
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

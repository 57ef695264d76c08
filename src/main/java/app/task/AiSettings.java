package app.task;

/**
 * The AI's running choices that its answers set: whether a photo command completes the answer
 * before the picture is taken, and whether translation runs both ways (the last translation
 * command's "dual" category), which a translation start sends as its mutual mode.
 */
public final class AiSettings {
   public volatile boolean completeOnPhoto;
   public volatile boolean dualTranslation;

   /** The recognition language the AI settings keep (LanguageHelper's saved code), which the AI turns send. */
   public String getLanguage() {
      return app.keepalive.LanguageHelper.getSavedLanguageCode();
   }
}

/*
 * Builds the process-wide session controller when the class loads, installing a default AiConfig
 * before publishing it.
 */
package app.task;

public abstract class AiRuntime {
   public static final AiSessionController controller;

   static {
      AiSessionController sessionController = new AiSessionController();
      AiConfig config = new AiConfig();
      sessionController.config = config;
      controller = sessionController;
   }
}

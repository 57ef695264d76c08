/*
 * Holds one AIManager reference, fixed at construction.
 */
package app.task;

import com.dravelio.glasses.ai.AIManager;

public final class AiManagerLink {
   public final AIManager manager;

   public AiManagerLink(AIManager manager) {
      this.manager = manager;
   }
}

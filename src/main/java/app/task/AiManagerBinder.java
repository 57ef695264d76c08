/*
 * Holds one AIManager reference, fixed at construction.
 */
package app.task;

import com.dravelio.glasses.ai.AIManager;

public final class AiManagerBinder {
   public final AIManager manager;

   public AiManagerBinder(AIManager manager) {
      this.manager = manager;
   }
}

/*
 * Holds one AIManager reference, fixed at construction.
 */
package app.task;

import com.dravelio.glasses.ai.AIManager;

public final class AiManagerHolder {
   public final AIManager manager;

   public AiManagerHolder(AIManager manager) {
      this.manager = manager;
   }
}

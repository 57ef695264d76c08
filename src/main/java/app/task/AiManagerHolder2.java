package app.task;

import com.dravelio.glasses.ai.AIManager;

/**
 * Holds the shared AIManager instance.
 */
public abstract class AiManagerHolder2 {
    /**
     * Created once at class initialization and shared by every reader.
     */
    public static final AIManager aiManager = new AIManager();
}

package app.task;

import com.dravelio.glasses.ai.AIManager;

/**
 * Holds the shared AIManager instance.
 */
public abstract class AiManagerInstanceHolder {
    /**
     * Created once at class initialization and shared by every reader.
     */
    public static final AIManager aiManager = new AIManager();
}

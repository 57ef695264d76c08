package listeners;

/**
 * The step progress bar's interaction-finished listener (setOnUserInteractionFinishedListener): on
 * release the bar commits the level through the registering BrightScreenListener's setting screen,
 * as a cast, so the type declares no method of its own.
 */
public interface FileUtils {
}

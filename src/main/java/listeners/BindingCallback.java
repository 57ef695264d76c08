package listeners;

/**
 * The step progress bar's interaction-cancelled listener (setOnUserInteractionCanceledListener):
 * on a cancelled drag the bar has the registering BrightScreenListener's setting screen restore
 * its progress, as a cast, so the type declares no method of its own.
 */
public interface BindingCallback {
}

package listeners;

/**
 * The step progress bar's step-changed listener (setOnStepChangedListener): the bar tells the
 * registering BrightScreenListener the step its thumb settles on, as a cast, so the type declares
 * no method of its own.
 */
public interface ActivityTransition {
}

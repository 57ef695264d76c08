package app.binding2;

/**
 * A single unit of work run by {@link CallbackTask}.
 */
public interface Step {

    /**
     * Execute one step.
     */
    void perform();

    /**
     * Execute one step; defaults to {@link #perform()}.
     */
    default void runSafely() {
        // Adds nothing by default; an implementation may override it to wrap perform().
        perform();
    }
}

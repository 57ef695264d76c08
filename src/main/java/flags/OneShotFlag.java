package flags;

/**
 * A flag that a caller sets once, so the work it guards runs only the first time.
 */
public final class OneShotFlag {
    public boolean triggered;
}

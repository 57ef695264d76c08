/*
 * Holds an active flag paired with a deadline, with no behavior of its own.
 */
package app.task;

public final class TimedFlag {
    public boolean active;
    public long deadline;
}

/*
 * Declares an action with an enabled flag, a suspending await, a timeout and progress.
 */
package model;

import kotlin.coroutines.Continuation;
import kotlin.time.Duration;

public interface TimedAction {
    Boolean isEnabled();

    Object await(Continuation continuation);

    Duration timeout();

    Double progress();
}

/*
 * Declares the six states a session moves through, from idle to closed.
 */
package session;

public enum SessionState {
    IDLE,
    STARTING,
    RUNNING,
    STOPPING,
    PAUSED,
    CLOSED
}

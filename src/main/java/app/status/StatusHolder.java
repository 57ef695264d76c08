/*
 * Holds the one static RunningStatusCache, created when this class is first loaded.
 */
package app.status;

public abstract class StatusHolder {

    public static final RunningStatusCache instance = new RunningStatusCache();
}

/*
 * Contract for turning one stack-trace array into a filtered one.
 */
package app.trace;

public interface StackTraceFilter {
    StackTraceElement[] filterStackTrace(StackTraceElement[] stackTraceElements);
}

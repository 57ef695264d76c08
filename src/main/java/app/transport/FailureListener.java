/*
 * Callback that receives the exception when an operation fails.
 */
package app.transport;

public interface FailureListener {
    public void onFailure2(Exception exception);
}

/*
 * Callback that reports either an error code with data or completion data.
 */
package app.binding2;

public interface ResultCallback {
    void onError(int errorCode, long errorData);
    void onComplete(long data);
}

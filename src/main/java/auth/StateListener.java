/*
 * Single-method callback taking a boolean state; AuthResultCallback implements it to start a
 * license query.
 */
package auth;

public interface StateListener {
    void onStateChanged(boolean z);
}

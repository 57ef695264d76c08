/*
 * Callback interface that receives a new state as an int code.
 */
package app.reminder;

public interface StateListener {
    void onStateChanged(int i);
}

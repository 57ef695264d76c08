/*
 * Callback interface with a single no-argument action and no result.
 */
package app.dialog2;

public interface DialogCallback2 {

    void onAction();
}

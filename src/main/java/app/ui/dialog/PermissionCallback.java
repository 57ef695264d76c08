/*
 * Receives the user's choice from a permission prompt: open settings or cancel.
 */
package app.ui.dialog;

public interface PermissionCallback {
    void onOpenSettings();

    void onCancel();
}

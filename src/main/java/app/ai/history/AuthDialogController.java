/*
 * Turns changes in the shared AuthManager's auth state into dialogs or a toast on one activity.
 * The constructor registers the controller as a lifecycle observer and as an observer of
 * authStateLive, so each AuthEvent reaches handleAuthState through ObserverDispatcher kind 0, and
 * onResume replays the current value. handleAuthState acts only while the activity is resumed and
 * alive, and picks a dialog by the event's code. Blocking dialogs go through showDialog, which
 * owns the activeDialog, activeDialogCode and activeState fields that dismissActiveDialog clears.
 * onDestroy puts an unanswered active dialog's event back on authStateLive before dismissing both
 * dialogs.
 */
package app.ai.history;

import app.dispatch.TaskDispatcher;

import app.auth.AuthEvent;
import app.auth.AuthManager;
import app.auth.AuthManagerHolder;
import app.auth.AuthSession;

import app.firmware.ota.OtaDialog;

import app.util3.AlertDialogBuilder;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.dravelio.glasses.R;
import com.dravelio.glasses.ai.auth.AuthState;

import java.util.Objects;

/**
 * Shows auth-failure dialogs for one AppCompatActivity. The static fields are shared by every instance:
 * current points at the last controller that ran a(), and the DEFAULT_004 flags queue that dialog
 * and stop showDefaultDialog once it has been shown.
 */
public final class AuthDialogController implements DefaultLifecycleObserver {
    /**
     * Set by onResume. onPause and onDestroy clear it only while it still points at this
     * controller, so an older activity pausing after a newer one resumed leaves the newer one in
     * place.
     */
    public static AuthDialogController current;
    /**
     * Static, so a DEFAULT_004 that arrives while no dialog can be shown stays queued. The next
     * controller to resume picks it up in onResume through showDefaultDialog, which clears it on
     * showing.
     */
    public static boolean defaultDialogPending;
    /**
     * Set by showDefaultDialog in the same step that clears the pending flag. Nothing in this
     * class clears it, so this class shows the DEFAULT_004 dialog at most once while these statics
     * live.
     */
    public static boolean defaultDialogShown;
    public static boolean restartPending;
    public static final ServerErrorHandler helper = new ServerErrorHandler();
    /**
     * The OAUTH_003 dialog, kept apart from activeDialog. It never goes through showDialog, so it
     * stays cancelable and does not hold back showDefaultDialog or the NETWORK_ERROR branch.
     */
    public OtaDialog errorDialog;
    /**
     * activeDialog, activeDialogCode and activeState are written together by showDialog and
     * cleared together by dismissActiveDialog. The code is what handleAuthState and onStop compare
     * against.
     */
    public OtaDialog activeDialog;
    public String activeDialogCode;
    public AuthEvent activeState;
    /**
     * onDestroy hands activeState back to authStateLive only while this is false. showDialog and
     * dismissActiveDialog both reset it to false.
     */
    public boolean dialogDismissed;
    /**
     * The OAUTH_003 toast that is shown once the dialog has already been used this session. It is
     * kept so that the next toast or dismissErrorDialog can cancel it.
     */
    public Toast toast;
    public final AuthManager authStore = AuthManagerHolder.manager;
    public final AppCompatActivity activity;

    /**
     * The lifecycle observer drives onResume, onPause, onStop and onDestroy. The LiveData observer
     * is bound to the activity's lifecycle and forwards each AuthEvent to handleAuthState.
     * LiveData.observe must be called on the main thread.
     */
    public AuthDialogController(AppCompatActivity activity) {
        this.activity = activity;
        activity.getLifecycle().addObserver(this);
        authStore.authStateLive.observe(activity, new ObserverDispatcher(this, 0));
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        current = this;
        handleAuthState((AuthEvent) authStore.authStateLive.getValue());
        showDefaultDialog();
    }

    /**
     * Resets the four active-dialog fields even when no dialog is set, so callers can call it
     * without checking first before they show a new dialog.
     */
    public final void dismissActiveDialog() {
        Dialog dialog = this.activeDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.activeDialog = null;
        activeDialogCode = null;
        activeState = null;
        dialogDismissed = false;
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        if (current == this) {
            current = null;
        }
    }

    /**
     * Clears both OAUTH_003 outputs, the dialog and the toast.
     */
    public final void dismissErrorDialog() {
        Dialog dialog = this.errorDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.errorDialog = null;
        Toast pending = toast;
        if (pending != null) {
            pending.cancel();
        }
        toast = null;
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        if ("DEFAULT_004".equals(activeDialogCode)) {
            dismissActiveDialog();
        }
    }

    /**
     * The guard lets nothing through unless the activity is resumed and alive. While DEFAULT_004
     * is on screen, only a non-null OAUTH_004 event passes; a NETWORK_ERROR arriving then is
     * dropped without touching either dialog.
     */
    public final void handleAuthState(AuthEvent event) {
        AppCompatActivity activity = this.activity;
        if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0 && !activity.isFinishing()
                && !activity.isDestroyed() && (!"DEFAULT_004".equals(activeDialogCode) || event != null && "OAUTH_004".equals(event.code))) {
            AuthManager store = this.authStore;
            // An event from another session clears both dialogs instead of showing anything.
            if (!store.isCurrentSession(event)) {
                dismissActiveDialog();
                dismissErrorDialog();
                return;
            }
            AuthState eventState = event.state;
            // Any state but FAILED, ACQUIRING included, clears both dialogs. Past this point the
            // event is a failure and its code picks the dialog.
            if (eventState == AuthState.ACQUIRING) {
                dismissActiveDialog();
                dismissErrorDialog();
                return;
            }
            AuthState failed = AuthState.FAILED;
            if (eventState != failed) {
                dismissActiveDialog();
                dismissErrorDialog();
                return;
            }
            String code = event.code;
            boolean equals = "OAUTH_004".equals(code);
            AuthSession session = store.session;
            AuthState authState = event.state;
            if (equals) {
                dismissErrorDialog();
                // An OAUTH_004 dialog that is already up is kept rather than rebuilt.
                if (this.activeDialog != null && "OAUTH_004".equals(activeDialogCode)) {
                    store.isFailureWithCode(event, "OAUTH_004");
                    return;
                }
                dismissActiveDialog();
                // The dialog needs the session to have started (startTime > 0). builder.cancelable
                // is true, but showDialog turns off cancel and outside touch, so back presses and
                // outside touches do not close it.
                if (store.isFailureWithCode(event, "OAUTH_004") && store.isCurrentSession(event) && authState == failed
                        && "OAUTH_004".equals(code) && session.startTime > 0L) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.title = activity.getString(R.string.server_oauth_withdrawn);
                    builder.cancelable = true;
                    builder.setPositiveButton(R.string.base_ok, new ActionCallback(this, 4));
                    showDialog(event, "OAUTH_004", new OtaDialog(builder));
                    return;
                }
            } else {
                // DEFAULT_004 is only queued here. showDefaultDialog shows it once no active
                // dialog is up; otherwise the flag waits for a later resume.
                if ("DEFAULT_004".equals(code)) {
                    dismissErrorDialog();
                    if (!defaultDialogShown) {
                        defaultDialogPending = true;
                    }
                    showDefaultDialog();
                    return;
                }
                if ("NETWORK_ERROR".equals(code)) {
                    dismissErrorDialog();
                    if (this.activeDialog != null) {
                        // An OAUTH_004 or NETWORK_ERROR dialog that is already up wins. Any other
                        // active dialog is replaced.
                        if ("OAUTH_004".equals(activeDialogCode) || "NETWORK_ERROR".equals(activeDialogCode)) {
                            return;
                        }
                        dismissActiveDialog();
                    }
                    // authPending limits this dialog to once per session until something clears
                    // it. onDestroy clears it when an unanswered NETWORK_ERROR dialog goes away
                    // with the activity.
                    if (store.isFailureWithCode(event, "NETWORK_ERROR") && session.startTime > 0L && !session.authPending) {
                        session.authPending = true;
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.title = activity.getString(R.string.auth_error_network_isnot_avaiable);
                        builder.cancelable = true;
                        builder.setNegativeButton(R.string.base_cancel, new ActionCallback(this, 3));
                        builder.setNeutralButton(R.string.base_retry, new TaskDispatcher(1, this, event));
                        showDialog(event, "NETWORK_ERROR", new OtaDialog(builder));
                        return;
                    }
                } else {
                    dismissActiveDialog();
                    // Of the remaining codes only OAUTH_003 gets a dialog. Any other code clears
                    // the error dialog too.
                    if (!"OAUTH_003".equals(code)) {
                        dismissErrorDialog();
                        return;
                    }
                    // An OAUTH_003 dialog that is already up is kept.
                    if (errorDialog != null) {
                        store.isOauthFailure(event);
                        return;
                    }
                    if (store.isOauthFailure(event)) {
                        // configSent allows one dialog per session. Later OAUTH_003 failures in
                        // the same session fall through to a long toast, and the previous toast is
                        // cancelled first so toasts do not queue up.
                        if (store.isCurrentSession(event) && authState == failed && "OAUTH_003".equals(code)
                                && session.startTime > 0L && !session.configSent) {
                            session.configSent = true;
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                            builder.message = activity.getString(R.string.server_oauth_invalid);
                            builder.canceledOnTouchOutside = true;
                            builder.setNeutralButton(R.string.server_server_switch_buttom, new ActionCallback(this, 0));
                            builder.setNegativeButton(R.string.base_cancel, new ActionCallback(this, 1));
                            OtaDialog dialog = new OtaDialog(builder);
                            // Assigned before show, so the dismiss listener and dismissErrorDialog
                            // see this instance.
                            errorDialog = dialog;
                            dialog.setOnDismissListener(new DismissListener(this, dialog, 0));
                            errorDialog.show();
                            return;
                        }
                        Toast pending = toast;
                        if (pending != null) {
                            pending.cancel();
                        }
                        (toast = Toast.makeText(activity, R.string.server_oauth_invalid, Toast.LENGTH_LONG)).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        if (current == this) {
            current = null;
        }
        if (!dialogDismissed && this.activeDialog != null) {
            AuthEvent lastState = activeState;
            if (lastState != null) {
                AuthManager store = this.authStore;
                if (store.isCurrentSession(lastState) && lastState.state == AuthState.FAILED) {
                    AuthSession session = store.session;
                    if (session.startTime > 0L) {
                        long expiresAt = session.expiresAt;
                        long eventGeneration = lastState.timestamp;
                        String code = lastState.code;
                        if (expiresAt == eventGeneration && Objects.equals(session.token, code)) {
                            session.expiresAt = Long.MIN_VALUE;
                            session.token = null;
                        }
                        if ("NETWORK_ERROR".equals(code)) {
                            session.authPending = false;
                        }
                    }
                    store.authStateLive.setValue(lastState);
                }
            }
        }
        dismissActiveDialog();
        dismissErrorDialog();
    }

    /**
     * Replaces any active dialog and records the new dialog's code and event. Cancel and outside
     * touch are forced off, whatever the builder set.
     */
    public final void showDialog(AuthEvent event, String code, OtaDialog dialog) {
        dismissActiveDialog();
        activeDialogCode = code;
        activeState = event;
        dialogDismissed = false;
        this.activeDialog = dialog;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DismissListener(this, dialog, 1));
        dialog.show();
    }

    /**
     * Both flags flip before showDialog, so any later call sees the dialog as already shown. The
     * event passed is null, so activeState stays null and onDestroy never re-posts this dialog.
     */
    public final void showDefaultDialog() {
        if (defaultDialogPending && !defaultDialogShown) {
            AppCompatActivity activity = this.activity;
            if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0 && !activity.isFinishing()
                    && !activity.isDestroyed() && activeDialog == null) {
                defaultDialogPending = false;
                defaultDialogShown = true;
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.title = activity.getString(R.string.err_code_default_004);
                builder.cancelable = true;
                builder.setPositiveButton(R.string.base_ok, new ActionCallback(this, 2));
                showDialog(null, "DEFAULT_004", new OtaDialog(builder));
            }
        }
    }
}

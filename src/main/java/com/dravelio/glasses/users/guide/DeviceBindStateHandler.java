/*
 * Reacts to the shared BindingSession status on behalf of one activity, and only while that
 * activity is resumed. State 5 for the current attempt shows one dialog per attempt: a
 * physical-confirm factory reset dialog or a "connected" dialog. State 6 opens the recovery screen
 * once per attempt. States 11 and 12 show a failure toast once and restart at scanning or home. As
 * a lifecycle observer it re-reads the latest status on resume and dismisses any dialog on pause
 * or destroy.
 */
package com.dravelio.glasses.users.guide;

import app.ai.history.ObserverDispatcher;
import app.aihistory.ClickHandler;
import app.binding.BindStatus;
import app.binding.BindingCancelTask;
import app.binding.BindingSession;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.databinding.ButtonLabelBinding;
import app.firmware.ota.OtaDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.protos.BindingCtrl;

import java.util.Objects;

public final class DeviceBindStateHandler implements DefaultLifecycleObserver {
    public final AppCompatActivity activity;
    public final BindingSession bindState = BindingSession.instance;
    /**
     * Dialog currently on screen, or null. It is cleared only through dismissBindDialog.
     */
    public Dialog bindDialog;
    /**
     * Attempt whose dialog is showing, or -1. A repeated state 5 for the same attempt then leaves
     * the open dialog alone.
     */
    public long lastAttemptId = -1;
    /**
     * Attempt for which recovery was last launched. It is never reset, so each attempt opens
     * DeviceRecoveryActivity at most once per handler.
     */
    public long lastRecoveryAttemptId = -1;

    public DeviceBindStateHandler(AppCompatActivity activity) {
        this.activity = activity;
        activity.getLifecycle().addObserver(this);
        // Status changes are observed with the activity as lifecycle owner. handleBindState still
        // rechecks the resumed state itself.
        bindState.stateNotifier.observe(activity, new ObserverDispatcher(this, 8));
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        // Updates that arrive while the activity is not resumed are dropped by the guard below, so
        // the current value is applied again here.
        handleBindState((BindStatus) bindState.stateNotifier.getValue());
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        dismissBindDialog();
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        dismissBindDialog();
    }

    public final void handleBindState(BindStatus bindStatus) {
        // Dialogs and navigation are skipped unless the activity is at least resumed and is
        // neither finishing nor destroyed.
        if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0 || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (bindStatus != null) {
            BindingSession session = bindState;
            String address = bindStatus.address;
            int state = bindStatus.state;
            long attemptId = bindStatus.attemptId;
            if (state == 5 && BleSessionHolder.manager.isCurrentAttempt(attemptId, address)) {
                // Because onPause clears bindDialog, a dialog dismissed on pause is rebuilt on the
                // next resume for the same attempt.
                if (bindDialog != null && lastAttemptId == attemptId) {
                    return;
                }
                dismissBindDialog();
                // The factory reset dialog is used only while neither the reset nor the physical
                // confirmation has happened. Its cancel task is bound to the session.
                if (bindStatus.bindingMode == BindingCtrl.BindingMode.PhysicalConfirmFactoryReset && !bindStatus.factoryResetDone && !bindStatus.physicalConfirmed) {
                    String pref = DeviceCache.getPref("device_name");
                    Objects.requireNonNull(session);
                    OtaDialog dialog = new OtaDialog(activity, pref, new BindingCancelTask(session, 2));
                    dialog.show();
                    bindDialog = dialog;
                    lastAttemptId = attemptId;
                    return;
                }
                ButtonLabelBinding binding = ButtonLabelBinding.inflate(activity.getLayoutInflater());
                binding.labelText.setText(activity.getString(R.string.device_connected_named, DeviceCache.getPref("device_name")));
                binding.actionButton.setOnClickListener(new ClickHandler(8, this, binding));
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(binding.rootLayout);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    // The transparent background lets the layout draw its own shape.
                    // FLAG_DIM_BEHIND is needed for dimAmount to take effect.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WindowManager.LayoutParams wmParams = window.getAttributes();
                    // The dialog takes 84% of the screen width. For example, 1080 px gives (int)
                    // 907.2 = 907 px.
                    wmParams.width = (int) ((float) activity.getResources().getDisplayMetrics().widthPixels * 0.84f);
                    wmParams.dimAmount = 0.7f;
                    window.setAttributes(wmParams);
                }
                bindDialog = dialog;
                lastAttemptId = attemptId;
                return;
            }
            // Any state other than a current-attempt state 5 removes a showing dialog and resets
            // lastAttemptId.
            dismissBindDialog();
            // This branch is taken when the state is not 6, the attempt is stale, or the recovery
            // screen itself is hosting the handler. In that case only the 11/12 failure path below
            // can act.
            if (state != 6 || !BleSessionHolder.manager.isCurrentAttempt(attemptId, address) || activity instanceof DeviceRecoveryActivity) {
                // Failure states are left to DeviceBindActivity and are handled here only for
                // other hosts.
                if ((state == 11 || state == 12) && !(activity instanceof DeviceBindActivity)) {
                    session.getClass();
                    // The toast and restart happen only if the session still describes this same
                    // attempt (state, id and address) and reconnectAllowed is false. Setting it to
                    // true makes this path fire once.
                    if ((state == 11 || state == 12) && !session.reconnectAllowed
                            && session.state == state
                            && attemptId == session.sessionId
                            && TextUtils.equals(address, session.address)) {
                        session.reconnectAllowed = true;
                        Toast.makeText(activity, state == 12 ? R.string.bind_reconnect_failed : R.string.bind_connect_failed, Toast.LENGTH_SHORT).show();
                        // returnToScan picks scanning; otherwise home is opened with false as its
                        // flag.
                        Intent intent = bindStatus.returnToScan
                                ? new Intent(activity, GuideScanningActivity.class)
                                : MainActivity.createStartIntent(activity, false);
                        // New task that clears the existing back stack
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }
                }
                return;
            }
            // A repeated state 6 for the same attempt does not stack a second recovery screen.
            if (lastRecoveryAttemptId != attemptId) {
                lastRecoveryAttemptId = attemptId;
                activity.startActivity(new Intent(activity, DeviceRecoveryActivity.class));
            }
            return;
        }
    }

    /**
     * Dismisses any dialog and resets lastAttemptId to -1, so the next state 5, even for the same
     * attempt, shows a fresh dialog.
     */
    public final void dismissBindDialog() {
        if (bindDialog != null) {
            bindDialog.dismiss();
        }
        bindDialog = null;
        lastAttemptId = -1;
    }
}

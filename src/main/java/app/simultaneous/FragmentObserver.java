/*
 * Turns observed value changes into UI reactions on one SimultaneousFragment, with the kind fixed
 * at construction choosing the handler and the type each value is cast to. Every branch reads and
 * writes the fragment's own fields directly, so the fragment holds all state and this observer
 * keeps only the reference. Kind 3 shares callState, isUpdateScheduled and startTimeMs with the
 * busy-start retry in SimultaneousTask, scheduling the retry that code later runs.
 */
package app.simultaneous;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.bluetooth.BtConnectionRegistry;
import app.bridge3.CallbackHub;
import app.callback.DelayedCallback;
import app.util3.AlertDialogBuilder;
import app.device.ToastUtils;
import app.log.AppLog;
import app.status.StatusHolder;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.simultaneous.activity.SimultaneousDetailActivity;
import com.dravelio.glasses.conn.protos.RunningStatus;

/**
 * @noinspection ExtractMethodRecommender
 */
public final class FragmentObserver implements Observer {
    /**
     * Selects the branch in onChanged; values 0 to 6 have their own branches and every other value
     * falls to the network-error branch.
     */
    public final int kind;
    public final SimultaneousFragment fragment;

    public FragmentObserver(SimultaneousFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object data) {
        switch (kind) {
            case 0 -> {
                // Unboxing inCall in the if below throws NullPointerException on a null value, so
                // the source must emit non-null Booleans.
                Boolean inCall = (Boolean) data;
                AppLog.logMessage("onCallStateChanged inCall: " + inCall);
                fragment.inCall = inCall;
                // The field is stored before updateButtonState so the button refresh sees the new
                // call state.
                fragment.updateButtonState();
                if (inCall) {
                    fragment.showErrorDialog(fragment.getString(R.string.dialogue_stopped));
                }
            }
            case 1 -> {
                Boolean inCall = (Boolean) data;
                if (inCall) {
                    fragment.showErrorDialog(fragment.getString(R.string.dialogue_stopped));
                }
            }
            case 2 -> {
                Integer state = (Integer) data;
                // Any error result clears a pending stop first; then -3 shows the no-network
                // toast, -2 the rejected toast, 8 a cancelable retry dialog, and anything else the
                // unknown-error toast.
                fragment.cancelPendingStop();
                int code = state;
                if (code == -3) {
                    ToastUtils.show(fragment.requireContext(), R.string.error_no_network);
                } else if (code == -2) {
                    ToastUtils.show(fragment.requireContext(), R.string.error_request_rejected);
                } else if (code == 8) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(fragment.requireContext());
                    builder.message = fragment.getString(R.string.connection_failed_retry);
                    builder.cancelable = true;
                    builder.setNeutralButton(R.string.action_ok, new CallbackHub(fragment, 26));
                    builder.show();
                } else {
                    ToastUtils.show(fragment.requireContext(), R.string.error_unknown);
                }
            }
            case 3 -> {
                Boolean accepted = (Boolean) data;
                // Boolean.TRUE.equals treats null and false alike, so only an explicit true
                // proceeds.
                if (Boolean.TRUE.equals(accepted)) {
                    fragment.cancelPendingStop();
                    SimultaneousPresenter presenter = fragment.viewModel;
                    int seconds = (int) fragment.playbackPositionMs;
                    // The long playbackPositionMs is narrowed with an int cast before being
                    // handed, with the presenter, to the DelayedCallback it executes.
                    presenter.execute(new DelayedCallback(seconds, 25, presenter));
                    if (fragment.startTimeMs > 0L) {
                        boolean busy = fragment.viewModel.busy;
                        int retries = fragment.callState;
                        long elapsed = SystemClock.elapsedRealtime() - fragment.startTimeMs;
                        boolean interrupted = fragment.isBlocked || fragment.inCall;
                        // A retry is considered only when the presenter is idle, no call or block
                        // is active, no retry has happened yet and the start was at most 5000 ms
                        // ago; a start at 10000 ms checked at 13000 ms gives elapsed 3000 and
                        // qualifies while callState is 0, but not once it becomes 1.
                        if (!busy && !interrupted && retries < 1 && elapsed >= 0L && elapsed <= 5000L) {
                            boolean aiDialogueOpen = false;
                            if (BtConnectionRegistry.INSTANCE.isConnected()) {
                                RunningStatus status = (RunningStatus) StatusHolder.instance.notifier.getValue();
                                // Without a Bluetooth connection aiDialogueOpen stays false and a
                                // retry is scheduled; when connected, a missing status counts as
                                // open and suppresses the retry.
                                aiDialogueOpen = status == null || status.getAiDialogue();
                            }
                            // Retry once while the device is still closing its AI task
                            if (!aiDialogueOpen) {
                                fragment.callState++;
                                fragment.isUpdateScheduled = true;
                                AppLog.logMessage("SimultaneousFragment task busy retry scheduled, reason=device_ai_task_closed");
                                // Returning here skips the request-sent toast, which is shown only
                                // when no retry was scheduled.
                                fragment.mainHandler.postDelayed(fragment.updateRunnable, 1500L);
                                return;
                            }
                        }
                    }
                    ToastUtils.show(fragment.requireContext(), R.string.request_sent);
                }
            }
            case 4 -> {
                Boolean finished = (Boolean) data;
                if (Boolean.TRUE.equals(finished)) {
                    fragment.dismiss();
                }
            }
            case 5 -> {
                Long sessionId = (Long) data;
                AppLog.logInfoDefault("SimultaneousFragment dismiss, sessionId = " + sessionId);
                // A null or -1 session id, or a destroyed activity, leaves the fragment open
                // without navigating.
                if (sessionId != null && sessionId.longValue() != -1L && !fragment.requireActivity().isDestroyed()) {
                    Context context = fragment.requireActivity();
                    FragmentActivity activity = fragment.requireActivity();
                    // The id is put into the intent as an int under the SESSION_ID key.
                    int id = sessionId.intValue();
                    Intent intent = new Intent(activity, SimultaneousDetailActivity.class);
                    intent.putExtra("SESSION_ID", id);
                    context.startActivity(intent);
                    fragment.dismiss();
                }
            }
            case 6 -> {
                Boolean ok = (Boolean) data;
                // Same unboxing rule as above: a null value throws instead of showing the dialog.
                if (!ok) {
                    fragment.showErrorDialog(fragment.getString(R.string.dialogue_start_failed));
                }
            }
            default -> {
                // Reached for every kind outside 0 to 6, including negative ones.
                Boolean ok = (Boolean) data;
                if (!ok) {
                    fragment.showErrorDialog(fragment.getString(R.string.network_error));
                }
            }
        }
    }

}

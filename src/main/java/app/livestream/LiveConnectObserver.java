/*
 * Watches live data for LiveConnectActivity. Kind 0 gets Integer connection states, and every
 * other kind gets StaLiveState.LiveState values from the live-start flow. On a successful WebRTC
 * start it passes the Wi-Fi credentials from its own launching intent, plus the stream URL and
 * token from the live model, on to LiveStreamActivity, then finishes. Start and connect failures
 * set the view model's failure flag and stop the live session through the Bluetooth manager. For
 * Integer states, 8 opens a retry dialog and 9 queues a validation job through the shared session
 * manager.
 */
package app.livestream;

import app.callback.DeviceCallbacks;
import app.firmware.ota.OtaDialog;
import app.bluetooth.BtConnectionRegistry;
import app.session.CalroNexManager;
import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;
import app.task.CallbackAdapter;
import app.tasks.ActionEvent;
import app.util3.AlertDialogBuilder;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.protos.StaLiveState;
import com.dravelio.glasses.device.live.ui.LiveConnectActivity;
import com.dravelio.glasses.device.live.ui.LiveStreamActivity;

import java.util.concurrent.atomic.AtomicLong;

public final class LiveConnectObserver implements Observer {
    public final int kind;
    public final LiveConnectActivity owner;

    /**
     * The kind sets the value type that onChanged casts to: Integer for kind 0, LiveState for any
     * other kind.
     */
    public LiveConnectObserver(final LiveConnectActivity owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(final Object o) {
        final LiveConnectActivity owner = this.owner;
        switch (this.kind) {
            default: {
                // Only the listed states act, and every other state is ignored.
                switch ((StaLiveState.LiveState)o) {
                    default: {
                        return;
                    }
                    case high_temperature_warning: {
                        final OtaDialog otaDialog = new OtaDialog(owner, 1);
                        otaDialog.payload = new ActionEvent(owner, 14);
                        otaDialog.show();
                        return;
                    }
                    case webrtc_start_success: {
                        // The flag is set before the next screen starts and this one finishes.
                        owner.leaving = true;
                        // These extras are read under the same keys they are written to below, so
                        // the credentials pass through unchanged. A missing extra is passed on as
                        // null.
                        final String stringExtra = owner.getIntent().getStringExtra("wifi_ssid");
                        final String stringExtra2 = owner.getIntent().getStringExtra("wifi_password");
                        // LiveData getValue returns null if nothing has been posted yet, and that
                        // null then goes into the intent.
                        final String liveUrl = (String)owner.liveModel.liveUrl.getValue();
                        final String liveToken = (String)owner.liveModel.liveToken.getValue();
                        final Intent intent = new Intent(owner, LiveStreamActivity.class);
                        intent.putExtra("live_url", liveUrl);
                        intent.putExtra("live_token", liveToken);
                        intent.putExtra("wifi_ssid", stringExtra);
                        intent.putExtra("wifi_password", stringExtra2);
                        owner.startActivity(intent);
                        owner.finish();
                        return;
                    }
                    // All five failures are handled the same way: the failure flag is set to TRUE,
                    // and the live session is stopped on the device.
                    case start_fail:
                    case wifi_search_fail:
                    case wifi_connect_fail:
                    case webrtc_start_fail:
                    case webrtc_connect_fail: {
                        owner.viewModel.connectFailed.set(Boolean.TRUE);
                        BtConnectionRegistry.manager.stopLive();
                        return;
                    }
                }
            }
            case 0: {
                final Integer state = (Integer)o;
                owner.getClass();
                // Only 8 and 9 act. For example, 8 opens the dialog, 9 queues the job, and 5
                // returns at once.
                if ((int)state != 8) {
                    if ((int)state != 9) {
                        return;
                    }
                    final CalroNexManager sharedManager = ServiceHolder.sharedManager;
                    // Two tasks on the same activity: kind 0 is stored as the callbacks' pending
                    // task and kind 1 as their source.
                    final LiveConnectTask startTask = new LiveConnectTask(owner, 0);
                    final LiveConnectTask finishTask = new LiveConnectTask(owner, 1);
                    final AtomicLong nextId = ValidationJob.nextId;
                    final DeviceCallbacks deviceCallbacks = new DeviceCallbacks("LiveConnectActivity", 9);
                    deviceCallbacks.pending = startTask;
                    deviceCallbacks.source = finishTask;
                    // The job wraps the callbacks and goes to the shared manager, which gets the
                    // activity as both of its first two arguments.
                    sharedManager.deferOnDeviceBusy(owner, owner, new ValidationJob(deviceCallbacks));
                    return;
                }
                else {
                    // The dialog can be dismissed, and its OK button runs a CallbackAdapter of
                    // kind 12 on the activity.
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(owner);
                    alertDialogBuilder.message = owner.getString(R.string.connection_failed_retry);
                    alertDialogBuilder.cancelable = true;
                    final CallbackAdapter callbackAdapter = new CallbackAdapter(owner, 12);
                    alertDialogBuilder.setPositiveButton(R.string.action_ok, callbackAdapter);
                    alertDialogBuilder.show();
                    return;
                }
            }
        }

    }
}

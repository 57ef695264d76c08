/*
 * Binds LiveData streams to RecordListActivity, one stream per kind. Kinds 0 to 6 handle running
 * status, BLE connection, phone call, the record list, action codes, storage state and the media
 * feature view. Every other kind handles media download events. Each branch casts the value to its
 * stream's type, updates fields or views on the activity, and may open dialogs whose handles live
 * on the activity.
 */
package app.recording.playback;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.callback.DeviceCallbacks;
import app.callback.MultiCallback;
import app.dialog.DialogAction;
import app.firmware.ota.OtaDialog;
import app.log.AppLog;
import app.format.LogFormatter;
import app.session.CalroNexManager;
import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;
import app.util3.AlertDialogBuilder;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.home.media.MediaFeatureState;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import media.download.MediaDownloadEvent;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class RecordListObserver implements Observer {
    public final int kind;
    public final RecordListActivity activity;

    public RecordListObserver(RecordListActivity recordListActivity, int kind) {
        this.kind = kind;
        this.activity = recordListActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        // Set only in the default branch: true when the event is the activity's current import
        // task with type 8 or 9. handleImportTask receives its negation.
        boolean z = false;
        RecordListActivity recordListActivity = this.activity;
        switch (this.kind) {
            case 0:
                RunningStatus runningStatus = (RunningStatus) value;
                PendingState audioDispatcher = RecordListActivity.durationSnapshot;
                // A null status is ignored.
                if (runningStatus != null) {
                    recordListActivity.updateVideoRecordingState(runningStatus.getVideoRecording());
                    recordListActivity.updateRecordState(runningStatus.getAudioRecording(), true);
                    // Status changes are logged and checked only while bleDisconnected is set.
                    // Once audio recording and slave activity are both false, the flag is cleared,
                    // the stop confirmation is cancelled and media state is queried, with the
                    // query's return logged.
                    if (recordListActivity.bleDisconnected) {
                        StringBuilder sb = new StringBuilder("RecordMediaRefresh event=status_changed,audioRecording=");
                        sb.append(runningStatus.getAudioRecording());
                        sb.append(",slaveActive=");
                        sb.append(runningStatus.getSlaveActive());
                        AppLog.logMessage(sb.toString());
                        if (!runningStatus.getAudioRecording() && !runningStatus.getSlaveActive()) {
                            recordListActivity.bleDisconnected = false;
                            recordListActivity.cancelStopConfirmation("record_state_stopped");
                            LogFormatter.log("RecordMediaRefresh event=query_media,sent=",
                                    BtConnectionRegistry.manager.queryMediaState());
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Boolean bleConnected = (Boolean) value;
                boolean connected = bleConnected.booleanValue();
                PendingState audioDispatcher2 = RecordListActivity.durationSnapshot;
                // Stores the connection state, then re-evaluates whether recording is enabled.
                recordListActivity.stateViewModel.bleConnected.set(bleConnected);
                recordListActivity.refreshRecordEnabled();
                // A disconnect invalidates any pending start, clears bleDisconnected and resets
                // the session. Reconnecting only updates the enabled state.
                if (!connected) {
                    recordListActivity.invalidateStartRequest("ble_disconnected");
                    recordListActivity.bleDisconnected = false;
                    recordListActivity.resetSession("ble_disconnected");
                    return;
                }
                return;
            case 2:
                Boolean inCallValue = (Boolean) value;
                PendingState audioDispatcher3 = RecordListActivity.durationSnapshot;
                // A null value counts as not in a call.
                boolean inCall = Boolean.TRUE.equals(inCallValue);
                LogFormatter.log("RecordListActivity updatePhoneCallState inCall: ", inCall);
                recordListActivity.stateViewModel.phoneCall.set(inCall);
                recordListActivity.refreshRecordEnabled();
                return;
            case 3:
                List list = (List) value;
                PendingState audioDispatcher4 = RecordListActivity.durationSnapshot;
                // An empty list disables iconThree and tints it with text_main. A non-empty list
                // enables it and removes the tint by passing null.
                recordListActivity.binding.iconThree.setEnabled(!list.isEmpty());
                recordListActivity.binding.iconThree.setImageTintList(
                        list.isEmpty() ? ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(recordListActivity, R.color.text_main)) : null);
                recordListActivity.recordAdapter.submitList(list, null);
                recordListActivity.binding.countText.setVisibility(View.VISIBLE);
                // The count text formats record_count with the list size; three records give that
                // string formatted with 3.
                recordListActivity.binding.countText.setText(String.format(androidx.core.content.ContextCompat.getString(recordListActivity, R.string.record_count), Integer.valueOf(list.size())));
                return;
            case 4:
                Integer num = (Integer) value;
                PendingState audioDispatcher5 = RecordListActivity.durationSnapshot;
                int intValue = num.intValue();
                // Action codes: 1 shows the retry dialog, 2 a delete confirmation, 3 a storage-low
                // alert, 4 a deferred start and 5 the stabilize tip. Any other code does nothing.
                if (intValue != 1) {
                    if (intValue != 2) {
                        if (intValue != 3) {
                            if (intValue != 4) {
                                if (intValue == 5) {
                                    MediaStabilizeUtils.showStabilizeTip(recordListActivity);
                                    return;
                                }
                                return;
                            }
                            // For code 4, a RecordListRunnable of kind 1 is held as the pending
                            // action of DeviceCallbacks, wrapped in a ValidationJob and handed to
                            // the shared manager's deferOnDeviceBusy along with the activity.
                            RecordListRunnable pendingStart = new RecordListRunnable(recordListActivity, 1);
                            CalroNexManager calroNexManager = ServiceHolder.sharedManager;
                            AtomicLong atomicLong = ValidationJob.nextId;
                            DeviceCallbacks deviceCallbacks = new DeviceCallbacks("RecordListActivity", 1);
                            deviceCallbacks.pending = pendingStart;
                            calroNexManager.deferOnDeviceBusy(recordListActivity, recordListActivity, new ValidationJob(deviceCallbacks));
                            return;
                        }
                        // For code 3, a single OK button with DialogAction kind 2 is the only
                        // button.
                        String string = recordListActivity.getString(R.string.record_storage_low);
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(recordListActivity);
                        alertDialogBuilder.title = string;
                        alertDialogBuilder.cancelable = true;
                        alertDialogBuilder.setPositiveButton(R.string.action_ok, new DialogAction(2));
                        alertDialogBuilder.show();
                        return;
                    }
                    // For code 2, only the positive button carries MultiCallback kind 11 for the
                    // activity; cancel uses DialogAction kind 2.
                    AlertDialogBuilder confirmDialogBuilder = new AlertDialogBuilder(recordListActivity);
                    confirmDialogBuilder.title = recordListActivity.getString(R.string.delete_confirm_title);
                    confirmDialogBuilder.cancelable = true;
                    confirmDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogAction(2));
                    confirmDialogBuilder.setPositiveButton(R.string.action_ok, new MultiCallback(recordListActivity, 11));
                    confirmDialogBuilder.show();
                    return;
                }
                recordListActivity.showRetryDialog();
                return;
            case 5:
                Integer storageState = (Integer) value;
                PendingState audioDispatcher6 = RecordListActivity.durationSnapshot;
                AppLog.logMessage("DeviceStorageInfoCallback(RecordList), onChanged state = " + storageState);
                // State 0 dismisses any showing storage dialog and clears resourceHolder, so a
                // later nonzero state can show a new one.
                if (storageState.intValue() == 0) {
                    Dialog dialog = recordListActivity.resourceHolder;
                    if (dialog != null && dialog.isShowing()) {
                        recordListActivity.resourceHolder.dismiss();
                    }
                    recordListActivity.resourceHolder = null;
                    return;
                }
                String firmwareVersion = DeviceCache.getPref("device_allwinner_firmware_version");
                // With no stored firmware version, the low-storage dialog is skipped and only a
                // trace is logged.
                if (TextUtils.isEmpty(firmwareVersion)) {
                    AppLog.logTrace("DeviceStorageInfoCallback(RecordList), return showDeviceLowStorageDialog, allWinnerFirmwareVersion = " + firmwareVersion);
                    return;
                }
                Dialog lowStorageDialog = recordListActivity.resourceHolder;
                // A new dialog is built only when none is showing, so repeated nonzero states
                // don't stack dialogs. The new dialog is stored in resourceHolder for state 0 to
                // dismiss.
                if (lowStorageDialog == null || !lowStorageDialog.isShowing()) {
                    AlertDialogBuilder storageDialogBuilder = new AlertDialogBuilder(recordListActivity);
                    storageDialogBuilder.title = recordListActivity.getString(R.string.storage_low_title);
                    storageDialogBuilder.cancelable = true;
                    storageDialogBuilder.setPositiveButton(R.string.action_ok, new DialogAction(2));
                    recordListActivity.resourceHolder = new OtaDialog(storageDialogBuilder);
                    recordListActivity.resourceHolder.show();
                    return;
                }
                return;
            case 6:
                MediaFeatureState mediaFeatureState = (MediaFeatureState) value;
                PendingState audioDispatcher7 = RecordListActivity.durationSnapshot;
                // The download view renders the feature state with mode 3.
                recordListActivity.binding.downloadView.render(mediaFeatureState, 3);
                return;
            default:
                MediaDownloadEvent mediaDownloadEvent = (MediaDownloadEvent) value;
                // A null event passes true to handleImportTask.
                if (mediaDownloadEvent == null) {
                    PendingState audioDispatcher8 = RecordListActivity.durationSnapshot;
                } else if (mediaDownloadEvent == recordListActivity.importTask) {
                    int type = mediaDownloadEvent.type;
                    if (type == 9 || type == 8) {
                        z = true;
                    }
                }
                recordListActivity.handleImportTask(mediaDownloadEvent, !z);
                return;
        }
    }
}

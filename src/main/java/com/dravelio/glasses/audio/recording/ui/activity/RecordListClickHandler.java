/*
 * Routes taps on the recording list screen to actions on RecordListActivity: leaving the screen,
 * opening the guide, entering or leaving a multi-select edit mode, selecting all rows, starting or
 * stopping a recording, and confirming a delete. The handler keeps only the activity reference and
 * reads and writes that activity's fields directly: the adapter, the binding, the selection flags,
 * the stop counter and the main handler. Recording actions first require BleSessionHolder.manager
 * to report a connection. A stop then either finishes at once or waits for the device, with a
 * 4-second timeout task.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

import com.dravelio.glasses.R;

import app.binding.BleSessionHolder;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.bridge2.BridgeAdapter;
import app.databinding.RecordListItemBinding;
import app.dialog.DialogAction;
import app.log.AppLog;
import app.recording.playback.RecordListCallbacks;
import app.recording.playback.RecordState;
import app.recording.playback.RecordTimeoutTask;
import app.recording.ui.RecordFlagSetter;
import app.recording.ui.RecordingListAdapter;
import app.ui.decoration.AudioState;
import app.util3.AlertDialogBuilder;
import app.util4.ImageCropUtil;

import android.content.Intent;
import android.view.View;

public final class RecordListClickHandler implements AudioState {
    public final RecordListActivity activity;

    public RecordListClickHandler(RecordListActivity activity) {
        this.activity = activity;
    }

    /**
     * Dispatches on the view id, and every matched branch returns, so one click runs at most one
     * action; unknown ids do nothing.
     */
    @Override
    public final void onClick(View view) {
        int id = view.getId();
        RecordListActivity ac = this.activity;
        if (id == R.id.btn_back) {
            ac.finish();
            return;
        }
        if (id == R.id.btn_help) {
            ac.startActivity(new Intent(ac, RecordingGuideActivity.class));
            return;
        }
        RecordingListAdapter adapter = ac.recordAdapter;
        if (id == R.id.right_btn) {
            // Flips the mode and mirrors it into adapter.editing so every row redraws; the layout
            // swap below runs only when entering the mode.
            ac.selectionMode = !ac.selectionMode;
            adapter.editing = ac.selectionMode;
            adapter.notifyDataSetChanged();
            if (ac.selectionMode) {
                RecordListItemBinding bind = ac.binding;
                // cancel_btn applies the reverse
                // of this layout.
                bind.iconTwo.setVisibility(View.GONE);
                bind.iconThree.setVisibility(View.GONE);
                bind.durationText.setVisibility(View.VISIBLE);
                bind.sizeText.setVisibility(View.VISIBLE);
                bind.nameText.setVisibility(View.VISIBLE);
                bind.statusText.setVisibility(View.GONE);
                bind.iconOne.setVisibility(View.GONE);
            }
            ac.refreshSelectionUi();
            return;
        }
        if (id == R.id.cancel_btn) {
            // This also toggles rather than forcing false, so it expects selection mode to be on;
            // each item is then passed through RecordFlagSetter(false) before the rows redraw
            // again.
            ac.selectionMode = !ac.selectionMode;
            adapter.editing = ac.selectionMode;
            adapter.notifyDataSetChanged();
            RecordListItemBinding bind = ac.binding;
            bind.iconTwo.setVisibility(View.VISIBLE);
            bind.iconThree.setVisibility(View.VISIBLE);
            bind.durationText.setVisibility(View.GONE);
            bind.sizeText.setVisibility(View.GONE);
            bind.nameText.setVisibility(View.GONE);
            bind.statusText.setVisibility(View.VISIBLE);
            bind.iconOne.setVisibility(View.VISIBLE);
            adapter.getItems().forEach(new RecordFlagSetter(false));
            adapter.notifyDataSetChanged();
            ac.refreshSelectionUi();
            return;
        }
        if (id == R.id.select_all) {
            // z is the inverse of allChecked; for example, allChecked false gives z true, so the
            // label reads deselect_all and every item gets RecordFlagSetter(true).
            boolean z = !ac.allChecked;
            RecordListItemBinding bind = ac.binding;
            bind.sizeText.setText(z ? R.string.deselect_all : R.string.select_all);
            adapter.getItems().forEach(new RecordFlagSetter(z));
            adapter.notifyDataSetChanged();
            ac.refreshSelectionUi();
            return;
        }
        if (id == R.id.recording_btn || id == R.id.recording_btn_text) {
            // Both the button and its text label are blocked without a connection, showing a
            // dismissable notice instead.
            if (!BleSessionHolder.manager.isConnected()) {
                AlertDialogBuilder dlg = new AlertDialogBuilder(ac);
                dlg.message = ac.getString(R.string.connect_glasses_to_record);
                dlg.cancelable = true;
                dlg.setNeutralButton(R.string.ok, new BridgeAdapter(ac, 11));
                dlg.show();
                return;
            }
            // Only the button itself starts a recording; a tap on recording_btn_text falls through
            // to the stop path below.
            if (id == R.id.recording_btn) {
                // Boolean.TRUE.equals treats a null observable value as false, so an unset flag
                // does not block recording.
                if (Boolean.TRUE.equals(ac.stateViewModel.videoRecording.get())) {
                    AppLog.logMessage("RecordListActivity ignore startRecord during video recording");
                    return;
                } else if (Boolean.TRUE.equals(ac.stateViewModel.phoneCall.get())) {
                    AppLog.logMessage("RecordListActivity ignore startRecord during phone call");
                    return;
                } else {
                    ImageCropUtil.logAnalyticsEvent(null, "audio_audio_start");
                    ac.startRecord();
                    return;
                }
            }
            AiModule registry = AiModule.manager;
            boolean active = registry.isConnected();
            RecordState state = ac.getRecordState();
            // Drops repeat stop taps while already STOPPING, or while a device confirmation is
            // pending, so stopAudio is not sent twice.
            if (state == RecordState.STOPPING || (active && ac.stopPending)) {
                AppLog.logMessage("BK_RECORD_TIMER event=stop_request_ignored,reason=pending");
                return;
            }
            // The state moves to STOPPING before stopAudio runs, so a second tap arriving
            // meanwhile hits the guard above.
            ac.transitionState(RecordState.STOPPING, "stop_requested");
            ac.bleDisconnected = true;
            AppLog.logMessage("RecordMediaRefresh event=stop_requested");
            registry.stopAudio();
            if (active) {
                // Wait for the device to confirm the stop before finishing locally
                ac.cancelStopConfirmation("rescheduled");
                // Each request gets a fresh number; stopCounter 3 gives tick 4, which the task and
                // the log line both carry.
                long tick = ac.stopCounter + 1;
                ac.stopCounter = tick;
                ac.stopPending = true;
                RecordTimeoutTask confirmTask = new RecordTimeoutTask(ac, tick, 0);
                ac.stopConfirmTask = confirmTask;
                ac.mainHandler.postDelayed(confirmTask, 4000L);
                AppLog.logMessage("BK_RECORD_TIMER event=stop_confirmation_scheduled,confirmation=" + tick);
            } else {
                // Without an AiModule connection no confirmation can arrive, so the recording
                // state is updated immediately.
                ac.updateRecordState(false, false);
            }
            return;
        }
        if (id == R.id.right_btn_two) {
            // Deletion only proceeds through the OK button, which hands off to
            // RecordListCallbacks; cancel uses DialogAction(2).
            AlertDialogBuilder dlg = new AlertDialogBuilder(ac);
            dlg.message = ac.getString(R.string.delete_recording);
            dlg.cancelable = true;
            dlg.setNegativeButton(R.string.cancel, new DialogAction(2));
            dlg.setPositiveButton(R.string.ok, new RecordListCallbacks(ac));
            dlg.show();
        }
    }
}

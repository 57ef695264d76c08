/*
 * Serves RecordListActivity in three roles. As a ClickHandler it deletes the selected records in
 * the background and then leaves selection mode. As an ActivityResultCallback it reloads the list
 * when the playback screen returns OK with data. As a ViewCallback it opens a tapped record in
 * PlayRecordActivity outside selection mode. All three act on the activity passed in, and its
 * fields are shared with the rest of the screen.
 */
package app.recording.playback;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.home.BackgroundTask;
import app.audio.record.ActionDispatcher;
import app.audio.record.RecordConsumer;
import app.audio.record.RecordManager;
import app.recording.ui.RecordingListAdapter;
import app.util4.ImageCropUtil;
import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;

import view.BaseListAdapter;
import view.ViewCallback;
import ui.dialog.ClickHandler;

import java.util.ArrayList;
import java.util.List;

public final class RecordListCallbacks implements ActivityResultCallback, ClickHandler, ViewCallback {
    public final RecordListActivity activity;

    public RecordListCallbacks(RecordListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        PendingState audioDispatcher = RecordListActivity.durationSnapshot;
        RecordListActivity activity = this.activity;
        ArrayList<Record> selectedItems = new ArrayList<>();
        RecordingListAdapter recordingListAdapter = activity.recordAdapter;
        List<Record> items = recordingListAdapter.getItems();
        // The list is scanned from the end, so the selection comes out in reverse order: items A,
        // B, C with A and C selected give [C, A].
        for (int i = items.size() - 1; i >= 0; i--) {
            Record record = items.get(i);
            if (record.isSelect()) {
                selectedItems.add(record);
            }
        }
        if (!selectedItems.isEmpty()) {
            RecordManager recordManager = activity.viewModel;

            if (!selectedItems.isEmpty()) {
                // The background task gets its own copy of the selection.
                ArrayList<Record> snapshot = new ArrayList<>(selectedItems);
                BackgroundTask task = new BackgroundTask(1, recordManager, snapshot);
                // fromCallable runs BackgroundTask kind 1 on the io scheduler and delivers its
                // result on the main thread.
                Observable result = Observable.fromCallable(task)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                RecordConsumer onSuccess = new RecordConsumer(recordManager, 2);
                ActionDispatcher dispatcher = new ActionDispatcher(0);
                Action completeAction = Functions.EMPTY_ACTION;
                // RecordConsumer kind 2 handles the result and ActionDispatcher kind 0 handles
                // errors; completion and subscription use RxJava's empty defaults.
                LambdaObserver observer = new LambdaObserver(onSuccess, dispatcher, completeAction, Functions.emptyConsumer());
                result.subscribe(observer);
                // Registering the observer with the manager lets the manager's disposal cancel a
                // delete that hasn't finished.
                recordManager.addDisposable(observer);
            }
        }
        // Selection mode ends whether or not anything was selected or deleted, and the header
        // views are restored.
        recordingListAdapter.editing = false;
        recordingListAdapter.notifyDataSetChanged();
        activity.selectionMode = false;
        activity.binding.iconTwo.setVisibility(View.VISIBLE);
        activity.binding.iconThree.setVisibility(View.VISIBLE);
        activity.binding.durationText.setVisibility(View.GONE);
        activity.binding.sizeText.setVisibility(View.GONE);
        activity.binding.nameText.setVisibility(View.GONE);
        activity.binding.statusText.setVisibility(View.VISIBLE);
        activity.binding.iconOne.setVisibility(View.VISIBLE);
        activity.refreshSelectionUi();
    }

    @Override
    public void onActivityResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        PendingState audioDispatcher = RecordListActivity.durationSnapshot;
        RecordListActivity activity = this.activity;

        // A canceled result, or one without data, leaves the list as it is.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            activity.viewModel.loadRecords();
        }
    }

    @Override
    public void onViewEvent(BaseListAdapter adapter, View view, int position) {
        RecordListActivity activity = this.activity;
        // Taps during selection mode don't open playback.
        if (!activity.selectionMode) {
            ImageCropUtil.logAnalyticsEvent(null, "audio_audio");
            // The tapped position is recorded before launching, and the same position is sent as
            // record_position, the key that ActionCallback writes back into the result.
            activity.pendingPositions.add(Integer.valueOf(position));
            Record item = (Record) activity.recordAdapter.getItem(position);
            Intent intent = new Intent(activity, PlayRecordActivity.class);
            intent.putExtra("record_position", position);
            intent.putExtra("record", item);
            // The launcher is registered for StartActivityForResult, so it takes an Intent.
            ((ActivityResultLauncher<Intent>) activity.permissionLauncher).launch(intent);
        }
    }
}

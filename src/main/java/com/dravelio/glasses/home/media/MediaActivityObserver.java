/*
 * Observes the media activity's LiveData streams, where kind picks the value type and the
 * activity's reaction. The kinds cover download events, the screen-on flag, the media list, three
 * informational dialogs, a deferred download-requirements check and the download view's state. Any
 * kind above 7 handles failed batch downloads. Each case casts the value to the type its stream
 * carries, so each observer must be registered with the kind matching its LiveData.
 */
package com.dravelio.glasses.home.media;

import android.view.WindowManager;
import androidx.lifecycle.Observer;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

import app.util3.AlertDialogBuilder;
import app.databinding.MediaDownloadBinding2;
import ui.dialog.ClickHandler;
import app.audio.record.ActionDispatcher;
import media.download.MediaDownloadEvent;
import media.download.MediaDownloadSession;
import app.callback.DeviceCallbacks;
import app.log.AppLog;
import app.status.revalidate.ServiceHolder;
import app.status.revalidate.ValidationJob;

import java.util.List;

public final class MediaActivityObserver implements Observer {
    public final int kind;
    public final MediaActivity activity;

    public MediaActivityObserver(MediaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object t) {
        switch (kind) {
            case 0 -> {
                MediaDownloadEvent event = (MediaDownloadEvent) t;
                MediaActivity act = activity;
                // Example: an event that is the activity's lastDownloadEvent with type 8 or 9
                // makes handleDownloadEvent receive false. Any other event, or null, makes it
                // receive true.
                boolean success = event != null && event == act.lastDownloadEvent && (event.type == 9 || event.type == 8);
                boolean suppressFinishToast = success;
                act.handleDownloadEvent(event, !suppressFinishToast);
            }
            case 1 -> {
                boolean keepScreenOn = Boolean.TRUE.equals(t);
                MediaActivity act = activity;
                // A true value clears the
                // flag, and a false value sets it.
                if (keepScreenOn) {
                    act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else{
                    act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                if (keepScreenOn) {
                    MediaDownloadSession.logPendingResumeSkipped();
                }
            }
            case 2 -> {
                List<MediaItem> items = (List<MediaItem>) t;
                MediaActivity act = activity;
                AppLog.logDebug(
                        "MediaActivity",
                        "dataSourceMediaItems onChanged: size=" + items.size()
                                + ", stateView=" + items.isEmpty()
                );
                // The list is kept in pendingItems and handed to submitPendingList, which
                // MediaActivityTask kinds 1 and 2 also drive.
                act.pendingItems = items;
                act.submitPendingList();
            }
            case 3 -> {
                boolean showDialog = (boolean) t;
                MediaActivity act = activity;
                if(showDialog){
                    AlertDialogBuilder builder = new AlertDialogBuilder(act);
                    builder.message = act.getString(R.string.storage_not_available);
                    builder.cancelable = true;
                    builder.setNegativeButton(R.string.got_it, new ActionDispatcher(22));
                    // The positive button's MediaActionListener opens the Wi-Fi settings screen
                    // when Wi-Fi is off.
                    ClickHandler listeners = new MediaActionListener(act);
                    builder.setPositiveButton(R.string.got_it, listeners);
                    builder.show();
                }
            }
            case 4 -> {
                boolean showStorage = (boolean) t;
                MediaActivity act = activity;
                if (showStorage) {
                    act.showStorageDialog();
                }
            }
            case 5 -> {
                boolean showDialog = (boolean) t;
                MediaActivity act = activity;
                if (showDialog) {
                    String string1 = act.getString(R.string.media_download_transcoding_message);
                    AlertDialogBuilder listeners = new AlertDialogBuilder(act);
                    listeners.message = string1;
                    listeners.cancelable = true;
                    listeners.setNeutralButton(R.string.got_it, new ActionDispatcher(22));
                    listeners.show();
                }
            }
            case 6 -> {
                boolean prepareBleStream = (boolean) t;
                MediaActivity act = activity;
                if (prepareBleStream) {
                    // The check is not run at once: MediaActivityTask kind 0, which calls
                    // checkDownloadRequirements, is wrapped in a ValidationJob and passed to
                    // deferOnDeviceBusy.
                    DeviceCallbacks spec = new DeviceCallbacks("MediaActivity", 5);
                    spec.pending = new MediaActivityTask(act, 0);
                    ServiceHolder.sharedManager.deferOnDeviceBusy(
                            act,
                            act,
                            new ValidationJob(spec)
                    );
                }
            }
            case 7 -> {
                MediaFeatureState bleAdapter = (MediaFeatureState) t;
                MediaDownloadBinding2 binding = activity.binding;
                // The feature state is rendered into the download view with mode 2.
                binding.downloadView.render(bleAdapter, 2);
            }
            default -> {
                MediaDownloadEvent event = (MediaDownloadEvent) t;
                // Failed batch downloads are passed on tagged with the failed_batch_normalized
                // reason.
                activity.consumeDownloadedMedia(event, "failed_batch_normalized");
            }
        }

    }
}

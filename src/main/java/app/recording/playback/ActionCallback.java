/*
 * Routes RxJava Observer callbacks to one of three screens, chosen by kind. For kind 0, a delete
 * emission sends the record position back to the launching screen and finishes it. For kind 1,
 * each tick refreshes VideoFragment's progress, and the subscription is parked in the fragment's
 * disposables so it ends with them. For any other kind, an AppVersion response that has data
 * replaces MainActivity's update dialog with a newly built one. RxJava calls onSubscribe before
 * onNext, so the disposable is registered with the target before any value arrives.
 */
package app.recording.playback;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.disposables.Disposable;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.databinding.ProgressDialogBinding;
import app.firmware.ota.UpdateClickListener;
import app.log.AppLog;
import app.parcel2.TriggerTask;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackController;
import com.dravelio.glasses.home.media.VideoFragment;
import com.dravelio.glasses.update.AppVersion;
import com.dravelio.glasses.update.UpdateDialog;

/**
 * kind picks the target type. 0 is a PlaybackController delete result, 1 is VideoFragment ticks,
 * and other values handle an AppVersion for MainActivity.
 */
public final class ActionCallback implements Observer {
    /**
     * Set once in the constructor and switched on by every callback; any value other than 0 or 1
     * takes the MainActivity branch.
     */
    public final int kind;
    /**
     * Cast to the type that kind expects only inside each callback, so a mismatched pair fails
     * with ClassCastException at the first callback that casts.
     */
    public final Object target;

    private final void onCompleteStart() {
    }

    private final void onErrorLog(Throwable error) {
    }

    private final void onSubscribeAction(Disposable disposable) {
    }

    private final void onSubscribeStart() {
    }

    private final void onTerminate() {
    }

    public ActionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete() {
        // Completion does nothing for any kind.
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onNext(Object value) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                Boolean deleted = (Boolean) value;
                Intent intent = new Intent();
                PlaybackController playbackController = (PlaybackController) target;
                // The caller gets the record's list position back with RESULT_OK, then this
                // screen finishes.
                intent.putExtra("record_position", playbackController.activity.recordPosition);
                // RecordListCallbacks reloads the list when this RESULT_OK result with data
                // reaches it.
                Activity activity = playbackController.activity;
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            case 1:
                Long tick = (Long) value;
                VideoFragment videoFragment = (VideoFragment) target;
                // Ticks that arrive with no player, or after the fragment is released, are dropped
                // without touching the UI.
                if (videoFragment.player != null && !videoFragment.released) {
                    videoFragment.updateProgress();
                    return;
                }
                return;
            default:
                AppVersion appVersion = (AppVersion) value;
                // Only a response with code 0 and non-null data opens a dialog; any other code or
                // null data is ignored.
                if (appVersion.getCode() == 0) {
                    int defaultTab = MainActivity.DEFAULT_TAB;
                    MainActivity mainActivity = (MainActivity) target;
                    if (appVersion.getData() != null) {
                        // The current dialog is kept in updateManager and dismissed if showing, so
                        // a second response doesn't stack a dialog over the first one.
                        Dialog dialog = mainActivity.updateManager;
                        if (dialog != null && dialog.isShowing()) {
                            mainActivity.updateManager.dismiss();
                        }
                        UpdateDialog updateDialog = new UpdateDialog(mainActivity);
                        ProgressDialogBinding inflate = ProgressDialogBinding.inflate(updateDialog.getLayoutInflater());
                        updateDialog.binding = inflate;
                        updateDialog.setContentView(inflate.rootView);
                        com.dravelio.base.bean.AppVersion data = appVersion.getData();
                        // The text is the app_update_version string, then " V", then the version
                        // name; version name 2.1.0 gives that string followed by " V2.1.0".
                        String str = mainActivity.getString(R.string.app_update_version) + " V" + data.getVersion_name();
                        inflate.confirmView.setText(str);
                        inflate.cancelView.setText(data.getDetail());
                        int updateType = data.getUpdate_type();
                        View closeView = inflate.titleView;
                        // a forced update cannot be dismissed
                        if (updateType == 1) {
                            updateDialog.setCancelable(false);
                            // The hidden close view still gets its listener below.
                            closeView.setVisibility(View.GONE);
                        }
                        // The close view gets listener kind 0 and the subtitle view kind 1, both
                        // bound to this dialog.
                        closeView.setOnClickListener(new UpdateClickListener(updateDialog, 0));
                        UpdateClickListener updateListener = new UpdateClickListener(updateDialog, 1);
                        inflate.subtitleView.setOnClickListener(updateListener);
                        // Stored before show so that the next response can find and dismiss this
                        // dialog.
                        mainActivity.updateManager = updateDialog;
                        updateDialog.presenter = new TriggerTask(12, mainActivity, appVersion, false);
                        updateDialog.show();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                return;
            case 1:
                VideoFragment videoFragment = (VideoFragment) target;
                // The disposable is kept on the fragment and also joins its disposables.
                videoFragment.progressDisposable = disposable;
                // Adding the disposable to the fragment's container ties the tick stream to that
                // container's disposal.
                videoFragment.disposables.add(disposable);
                return;
            default:
                ((MainActivity) target).resourceHolder.add(disposable);
                return;
        }
    }

    @Override
    public final void onError(Throwable error) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                // A failed delete only logs its message with a "deleteRecord error: " prefix; the
                // playback screen stays open.
                AppLog.logTrace(new StringBuilder("deleteRecord error: ").append(error.getMessage()).toString());
                return;
            case 1:
                // Errors on the tick stream are ignored, and under RxJava's contract no ticks
                // follow onError.
                return;
            default:
                AppLog.logTrace(error.getMessage());
                return;
        }
    }
}

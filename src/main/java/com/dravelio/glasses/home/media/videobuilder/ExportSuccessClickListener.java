/*
 * Handles the two buttons of the export success screen, with the action number picking the branch.
 * Action 0 leaves the screen: at most once per screen, and only when the exported path is valid,
 * it runs a BackgroundTask on the file off the main thread and hands the result to an
 * ExportResultHandler. It then always returns to MainActivity and finishes. Any other action
 * shares the exported file through a FileProvider content Uri and the system chooser.
 */
package com.dravelio.glasses.home.media.videobuilder;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observable;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import app.home.BackgroundTask;
import app.home.ExportResultHandler;
import app.rx.ConsumerObserver;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.home.media.MediaTaskCallback;
import flags.OneShotFlag;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public final class ExportSuccessClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick: 0 runs the leave-screen path, and every other value runs the
     * share path.
     */
    public final int action;
    public final VideoBuilderExportSuccessActivity activity;

    public ExportSuccessClickListener(VideoBuilderExportSuccessActivity videoBuilderExportSuccessActivity, int action) {
        this.action = action;
        this.activity = videoBuilderExportSuccessActivity;
    }

    @Override
    public final void onClick(View view) {
        VideoBuilderExportSuccessActivity videoBuilderExportSuccessActivity = this.activity;
        switch (this.action) {
            case 0: {
                String path = videoBuilderExportSuccessActivity.viewModel.path.getValue();
                // The screen's one-shot flag keeps the background task from starting twice if the
                // button is tapped again before the screen closes.
                OneShotFlag exitFlag = videoBuilderExportSuccessActivity.reporter;
                if (!exitFlag.triggered) {
                    // The flag is set before the task is built, so a second tap skips the task
                    // even if this first attempt fails or the path is invalid.
                    exitFlag.triggered = true;
                    if (VideoBuilderExportSuccessActivity.isValidPath(path)) {
                        File file = new File(path);
                        BackgroundTask task = new BackgroundTask(8, videoBuilderExportSuccessActivity, file);
                        // fromCallable runs the task on an io thread only once subscribe is
                        // called, and the result comes back on the main thread. Success goes to
                        // ExportResultHandler and errors go to MediaTaskCallback(12).
                        Observable source = Observable.fromCallable(task)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                        source.subscribe(new ConsumerObserver(new ExportResultHandler(file), new MediaTaskCallback(12), Functions.EMPTY_ACTION));
                    }
                }
                // Navigation runs whether or not the task started, so the button always leaves the
                // screen.
                Intent intent = MainActivity.createStartIntent(videoBuilderExportSuccessActivity, false);
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the back stack and
                // drops the activities above it, instead of stacking a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                videoBuilderExportSuccessActivity.startActivity(intent);
                videoBuilderExportSuccessActivity.finish();
                return;
            }
            default: {
                // The path is read fresh from the view model on each tap.
                String path = videoBuilderExportSuccessActivity.viewModel.path.getValue();
                if (VideoBuilderExportSuccessActivity.isValidPath(path)) {
                    File file = new File(path);
                    // The authority is the package name plus ".fileprovider" and has to match a
                    // provider declared in the manifest. Otherwise getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(videoBuilderExportSuccessActivity,
                            videoBuilderExportSuccessActivity.getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.putExtra("android.intent.extra.TITLE", file.getName());
                    intent.putExtra("android.intent.extra.SUBJECT", file.getName());
                    // The ClipData carries the Uri along with FLAG_GRANT_READ_URI_PERMISSION, so
                    // the app the user picks can read the private file.
                    intent.setClipData(ClipData.newUri(videoBuilderExportSuccessActivity.getContentResolver(), file.getName(), uri));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The MIME type is always video/mp4, whatever the file's extension.
                    intent.setType("video/mp4");
                    videoBuilderExportSuccessActivity.startActivity(
                            Intent.createChooser(intent, videoBuilderExportSuccessActivity.getString(R.string.share_video_to)));
                }
                // When the path is invalid, the share tap does nothing.
                return;
            }
        }
    }
}

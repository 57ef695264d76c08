/*
 * Handles clicks on the template screen's controls, with the kind passed at construction choosing
 * which activity action runs. The one-click export path reads clips, template selection, filter,
 * aspect ratio, duration and volume from the view model. It marks the activity as loading and
 * busy, then renders on the io scheduler and delivers the result on the main thread to two
 * ExportResultCallback instances. The ratio toggle only flips the is16by9 LiveData; the observers
 * of that value update the layout and preview.
 */
package com.dravelio.glasses.home.media.videobuilder;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observable;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import app.util4.ImageCropUtil;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import media.model.VideoTemplate;
import io.reactivex.rxjava3.core.Observable;
import app.rx.ConsumerObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * Click handler for the template screen. The kind picks export start, one-click export, ratio
 * toggle, play/pause or preview refresh.
 */
public final class TemplateClickListener implements View.OnClickListener {
    public final int kind;
    public final VideoBuilderTemplateActivity activity;

    public TemplateClickListener(VideoBuilderTemplateActivity videoBuilderTemplateActivity, int kind) {
        this.kind = kind;
        this.activity = videoBuilderTemplateActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.showConfirmDialog();
                return;
            case 1: {
                VideoBuilderTemplateActivity templateActivity = this.activity;
                // The analytics event is logged on every click, including clicks ignored below
                // because an export is already running.
                ImageCropUtil.logAnalyticsEvent(null, "one_click_video_export");
                // This guard makes repeated taps during a running export return at once, so only
                // one render is started at a time.
                if (templateActivity.loading) {
                    return;
                }
                // A null or empty clip list stops the export with a toast before any state is
                // changed.
                List list = (List) templateActivity.viewModel.clips.getValue();
                if (list == null || list.isEmpty()) {
                    Toast.makeText(templateActivity, R.string.video_builder_no_media, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The progress value holds the selected template as ExportParams; its path is
                    // later used as the key into templateByTitle.
                    ExportParams exportParams = (ExportParams) templateActivity.viewModel.progress.getValue();
                    if (exportParams == null) {
                        Toast.makeText(templateActivity, R.string.video_builder_not_ready, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    TripleKey tripleKey = (TripleKey) templateActivity.viewModel.playerState.getValue();
                    // With no filter chosen, export uses the "original" filter entry, whose third
                    // field is empty.
                    if (tripleKey == null) {
                        tripleKey = new TripleKey("original", templateActivity.getString(R.string.video_filter_original), "");
                    }
                    // loading is set before the template lookup. Any early return after this
                    // point must clear it and the loading state, as the missing-template branch
                    // does.
                    templateActivity.loading = true;
                    // The start time is taken before rendering begins and given to both result
                    // callbacks.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    templateActivity.pausePlayback();
                    templateActivity.setBusy(true);
                    // A path with no matching template is treated as an export failure, and the
                    // busy and loading state is undone.
                    VideoTemplate videoTemplate = templateActivity.templateByTitle.get(exportParams.path);
                    if (videoTemplate == null) {
                        templateActivity.setBusy(false);
                        templateActivity.loading = false;
                        Toast.makeText(templateActivity, R.string.video_export_failed, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String aspectRatio = templateActivity.viewModel.getAspectRatio();
                        // Duration is carried over only when the current aspect ratio equals the
                        // template's own; otherwise the render gets null for it.
                        String duration = aspectRatio.equals(videoTemplate.aspectRatio) ? (String) templateActivity.viewModel.duration.getValue() : null;
                        Integer num = (Integer) templateActivity.viewModel.volume.getValue();
                        // The volume slider value is scaled to 0..1; for example 70, which is also
                        // the default when unset, becomes 0.7f.
                        float volume = (num != null ? num.intValue() : 70) / 100.0f;
                        Observable emitter = Observable.fromCallable(new RenderVideoCallable(templateActivity, list, videoTemplate, tripleKey, aspectRatio, duration, volume)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        // The two ExportResultCallback instances share the start time and differ
                        // only in kind 0 and 1; completion runs the empty action.
                        ConsumerObserver observer = new ConsumerObserver(new ExportResultCallback(templateActivity, elapsedRealtime, 0), new ExportResultCallback(templateActivity, elapsedRealtime, 1), Functions.EMPTY_ACTION);
                        emitter.subscribeWith(observer);
                        // The observer itself is the disposable, and it is handed to the activity
                        // so the export subscription stays reachable from there.
                        templateActivity.addDisposable2(observer);
                        return;
                    }
                }
            }
            case 2: {
                VideoBuilderTemplateActivity templateActivity = this.activity;
                templateActivity.pendingTitle = "切换比例";
                // The title and start time are recorded before the flip, because setValue notifies
                // observers synchronously on the main thread.
                templateActivity.startTimeMillis = SystemClock.elapsedRealtime();
                MutableLiveData is16by9 = templateActivity.viewModel.is16by9;
                Boolean current = (Boolean) is16by9.getValue();
                // A null value counts as false, so the first toggle from an unset state sets the
                // value to true.
                is16by9.setValue(!(current != null && current.booleanValue()));
                return;
            }
            // Kind 3, the play control, plays or pauses the preview; kinds above refresh it.
            case 3:
                this.activity.togglePlayback();
                return;
            default:
                this.activity.refreshPreview();
                return;
        }
    }
}

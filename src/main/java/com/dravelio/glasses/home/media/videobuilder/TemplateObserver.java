/*
 * Renders the template screen's view model LiveData values, with the kind choosing which value
 * arrives and how it is shown. One branch replaces the media player with a new looping player for
 * each new preview path. Others show or hide the loading panel, apply the aspect ratio, keep the
 * volume bar and player volume in step, and reload the template and filter lists. The remaining
 * branches mark the selected template or filter. Several branches end in refreshPreview, but
 * template selection can skip it once by putting the pre-generated first preview into previewCache
 * and the position value.
 */
package com.dravelio.glasses.home.media.videobuilder;

import media.adapter.OptionAdapter;
import app.log.AppLog;
import logutil.LogHelper;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.google.protobuf.MiscHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The value passed to onChanged is cast by kind, so each instance must observe the LiveData whose
 * type matches its kind.
 */
public final class TemplateObserver implements Observer {
    public final int kind;
    public final VideoBuilderTemplateActivity activity;

    public TemplateObserver(VideoBuilderTemplateActivity videoBuilderTemplateActivity, int kind) {
        this.kind = kind;
        this.activity = videoBuilderTemplateActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        VideoBuilderTemplateActivity templateActivity = this.activity;
        switch (this.kind) {
            case 0: {
                String videoPath = (String) obj;
                // A null or empty path is ignored, and any player already running keeps playing.
                if (!TextUtils.isEmpty(videoPath)) {
                    AppLog.logDebug("VideoBuilderTemplate", new StringBuilder("playPreviewVideo: ").append(videoPath).append(", fileSize=").append(new File(videoPath).length()).toString());
                    MediaPlayer mediaPlayer = templateActivity.mediaPlayer;
                    if (mediaPlayer != null) {
                        try {
                            // stop throws IllegalStateException when the player is not yet
                            // prepared; this is ignored so the old player is still detached and
                            // released.
                            mediaPlayer.stop();
                        } catch (IllegalStateException ignored) {
                        }
                        // The surface is detached before release so the same preview surface can
                        // be attached to the next player.
                        templateActivity.mediaPlayer.setSurface(null);
                        templateActivity.mediaPlayer.release();
                        templateActivity.mediaPlayer = null;
                    }
                    try {
                        MediaPlayer newPlayer = new MediaPlayer();
                        // The new player is stored in the activity at once, and every later step
                        // reads it back through that field.
                        templateActivity.mediaPlayer = newPlayer;
                        newPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(2).setUsage(1).build());
                        templateActivity.mediaPlayer.setOnErrorListener(new PlayerErrorListener());
                        templateActivity.mediaPlayer.setOnInfoListener(new VideoPlayerInfoListener());
                        templateActivity.mediaPlayer.setDataSource(videoPath);
                        templateActivity.mediaPlayer.setLooping(true);
                        templateActivity.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(templateActivity));
                        // When the surface is not ready yet, the player is prepared without one.
                        if (templateActivity.surfaceReady && templateActivity.previewSurface != null) {
                            templateActivity.mediaPlayer.setSurface(templateActivity.previewSurface);
                        }
                        // prepareAsync returns at once; VideoPreparedListener, set above, receives
                        // the player when it is ready.
                        templateActivity.mediaPlayer.prepareAsync();
                        return;
                    } catch (Exception e) {
                        LogHelper.logException(e, new StringBuilder("Play preview failed: "), "VideoBuilderTemplate");
                        return;
                    }
                }
                return;
            }
            case 1: {
                Boolean loading = (Boolean) obj;
                // A null value counts as not loading.
                if (loading != null && loading.booleanValue()) {
                    templateActivity.pausePlayback();
                    // While loading, the activity's pending dispatchRunnable is taken off the
                    // handler.
                    templateActivity.handler.removeCallbacks(templateActivity.dispatchRunnable);
                    templateActivity.binding.topPanel.setVisibility(View.VISIBLE);
                    templateActivity.binding.loadingAnimation.playAnimation();
                    templateActivity.binding.actionButton.setEnabled(false);
                    return;
                }
                templateActivity.binding.topPanel.setVisibility(View.GONE);
                templateActivity.binding.loadingAnimation.cancelAnimation();
                // The button is re-enabled only when the activity's own loading flag is false, so
                // a running export keeps it disabled after the panel hides.
                templateActivity.binding.actionButton.setEnabled(!templateActivity.loading);
                return;
            }
            case 2: {
                Boolean wide = (Boolean) obj;
                // The label is read from is16by9 in the view model, while the ratio comes from the
                // value passed in.
                Boolean current16by9 = (Boolean) templateActivity.viewModel.is16by9.getValue();
                templateActivity.binding.titleView.setText(current16by9 != null && current16by9.booleanValue() ? "16:9" : "9:16");
                // 0.5625 is 9/16 for portrait, and 1.7777778 is 16/9 when wide is true.
                float aspectRatio = (wide == null || !wide.booleanValue()) ? 0.5625f : 1.7777778f;
                FrameLayout frameLayout = templateActivity.binding.rightPanel;
                // Posting to the panel runs the resize later on the UI thread, not inside this
                // callback.
                frameLayout.post(new AspectRatioRunnable(templateActivity, frameLayout, aspectRatio));
                // lastRequestKey holds "title|ratio", so it is emptied when the ratio changes.
                templateActivity.lastRequestKey = "";
                templateActivity.refreshPreview();
                return;
            }
            case 3: {
                Integer num = (Integer) obj;
                // A null volume counts as 70, which sets the bar to 70, shows "70%" and gives the
                // player 0.7 on both channels.
                int intValue = num != null ? num.intValue() : 70;
                // The bar is set only when it differs, so a value that came from the bar leaves
                // its progress untouched.
                if (templateActivity.binding.volumeBar.getProgress() != intValue) {
                    templateActivity.binding.volumeBar.setProgress(intValue);
                }
                templateActivity.binding.subtitleView.setText(intValue + "%");
                float volume = ((float) intValue) / 100.0f;
                MediaPlayer mediaPlayer = templateActivity.mediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(volume, volume);
                    return;
                }
                return;
            }
            case 4: {
                List list = (List) obj;
                OptionAdapter templateAdapter = templateActivity.thumbnailAdapter;
                ((ArrayList) templateAdapter.items).clear();
                if (list != null) {
                    ((ArrayList) templateAdapter.items).addAll(list);
                }
                templateAdapter.notifyDataSetChanged();
                // Export stays disabled while there are no templates.
                templateActivity.binding.actionButton.setEnabled((list == null || list.isEmpty()) ? false : true);
                return;
            }
            case 5: {
                List list = (List) obj;
                OptionAdapter filterAdapter = templateActivity.optionAdapter;
                ((ArrayList) filterAdapter.items).clear();
                if (list != null) {
                    ((ArrayList) filterAdapter.items).addAll(list);
                }
                filterAdapter.notifyDataSetChanged();
                return;
            }
            case 6: {
                ExportParams exportParams = (ExportParams) obj;
                // A null value or null path selects the empty key, so no template is highlighted.
                String title = exportParams == null ? "" : exportParams.path;
                OptionAdapter templateAdapter = templateActivity.thumbnailAdapter;
                if (title == null) {
                    title = "";
                }
                templateAdapter.selectedKey = title;
                templateAdapter.notifyDataSetChanged();
                // The shortcut needs four things: no earlier template change, a selection, a
                // first-preview path, and that file on disk.
                if (!templateActivity.templateChanged && exportParams != null && !TextUtils.isEmpty(templateActivity.firstPreviewPath) && new File(templateActivity.firstPreviewPath).exists()) {
                    List images = (List) templateActivity.viewModel.images.getValue();
                    // the pre-generated preview only fits the first template
                    if (images != null && !images.isEmpty() && exportParams.equals(images.get(0))) {
                        // Setting templateChanged makes the pre-generated preview usable only
                        // once; later selections always refresh.
                        templateActivity.templateChanged = true;
                        String aspectRatio = templateActivity.viewModel.getAspectRatio();
                        // The key is the template path, then "|", then the current aspect ratio,
                        // the same form that the ratio change clears.
                        String previewKey = templateActivity.lastRequestKey = MiscHelpers.appendThree(new StringBuilder(), exportParams.path, "|", aspectRatio);
                        templateActivity.previewCache.put(previewKey, templateActivity.firstPreviewPath);
                        // Setting position to the cached file gives the preview without calling
                        // refreshPreview.
                        templateActivity.viewModel.position.setValue(templateActivity.firstPreviewPath);
                        LogHelper.appendAndLog(new StringBuilder("Using pre-generated first preview: "), templateActivity.firstPreviewPath, "VideoBuilderTemplate");
                        return;
                    }
                }
                // Every other selection, including a repeat of the first template, refreshes the
                // preview.
                templateActivity.refreshPreview();
                return;
            }
            default: {
                TripleKey tripleKey = (TripleKey) obj;
                // A null key or an empty first field falls back to "original", so one filter is
                // always highlighted.
                String selectedKey = "original";
                if (tripleKey != null) {
                    selectedKey = tripleKey.first;
                }
                OptionAdapter filterAdapter = templateActivity.optionAdapter;
                if (TextUtils.isEmpty(selectedKey)) {
                    selectedKey = "original";
                }
                filterAdapter.selectedKey = selectedKey;
                filterAdapter.notifyDataSetChanged();
                // applyFilter gets the raw value, which may be null even though "original" is
                // highlighted.
                templateActivity.applyFilter(tripleKey);
                return;
            }
        }
    }
}

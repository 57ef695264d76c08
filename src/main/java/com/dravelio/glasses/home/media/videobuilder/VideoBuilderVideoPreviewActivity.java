/*
 * Plays one local video file named by the launching intent in an ExoPlayer and shows its selection
 * state, returning the path and selection flags as the activity result. initView reads the extras,
 * fills the view model and header texts and sets the result immediately. If a path is present, it
 * also starts playback and a 300 ms ticker on the computation scheduler whose ticks reach
 * ProgressTickConsumer on the main thread. The ticker stops on pause and destroy and restarts on
 * resume. The player pauses on pause and is released on destroy.
 */
package com.dravelio.glasses.home.media.videobuilder;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.media3.exoplayer.ExoPlayer;

import io.reactivex.rxjava3.disposables.Disposable;
import app.base.BindingViewModelActivity;
import app.databinding.VideoPlayerBaseBinding;
import app.firmware.ota.ImageFileChecker;
import app.recording.playback.PlayRecordSeekListener;
import progress.ProgressTickConsumer;
import app.keepalive.AppUtils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoBuilderVideoPreviewActivity extends BindingViewModelActivity<VideoPlayerBaseBinding, PreviewViewModel> {
    /** The class-start marker its callbacks read. */
    public static final int INIT_MARKER = 0;
    /**
     * May be null or empty. Then no player is created, and every method that touches the player
     * checks for null first.
     */
    public String videoPath;
    /**
     * Length in milliseconds, never negative. A value of 0 keeps the progress bar at 0 in
     * updateProgress.
     */
    public long videoDuration;
    public ExoPlayer player;
    public Disposable progressSubscription;
    public SimpleDateFormat timeFormat;
    public boolean ready;
    /**
     * When true, a selected video reports append-to-end even if it was already selected on entry.
     */
    public boolean forceAppend;
    /**
     * Defaults to -1. Only values above 0 count as selected, and that number is shown on the
     * badge.
     */
    public int selectionIndex;
    public int selectedCount;
    public int maxSelectCount;
    public boolean isSelected;
    /**
     * The selection state on entry, kept so setResultIntent can tell a newly selected video from
     * one that stayed selected.
     */
    public boolean initiallySelected;
    /** The progress bar is being dragged: the ticker leaves it alone. */
    public boolean isSeeking;

    /**
     * Negative input becomes "00:00", and hours appear only when non-zero: 65000 ms gives "01:05",
     * and 3725000 ms gives 3725 s, "01:02:05".
     */
    public static String formatTime(long milliseconds) {
        long totalSeconds = Math.max(0L, milliseconds) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public final void initView() {
        // Uses a 24-hour pattern or a 12-hour pattern with AM/PM, following the device setting.
        timeFormat = new SimpleDateFormat(DateFormat.is24HourFormat(this) ? "HH:mm" : "hh:mm a", Locale.getDefault());
        videoPath = getIntent().getStringExtra("video_path");
        long createMillis = getIntent().getLongExtra("create_millis", 0L);
        selectionIndex = getIntent().getIntExtra("selection_index", -1);
        selectedCount = getIntent().getIntExtra("selected_count", 0);
        maxSelectCount = getIntent().getIntExtra("max_select_count", 10);
        // An index of 0 is treated as unselected, the same as the -1 default.
        isSelected = selectionIndex > 0;
        initiallySelected = isSelected;

        viewModel.status.setValue(videoPath);
        viewModel.position.setValue(createMillis);
        viewModel.selection.setValue(selectionIndex);

        binding.elapsedView.setText(AppUtils.formatDate(createMillis, Locale.getDefault().getLanguage(), false, false));
        binding.titleView.setText(timeFormat.format(createMillis));
        updateSelectionBadge(selectionIndex);
        // The result is set before playback starts, so leaving at once still returns the path and
        // current selection.
        setResultIntent();

        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        // A negative duration from ImageFileChecker is clamped to 0.
        videoDuration = Math.max(0L, ImageFileChecker.getDurationMs(new File(videoPath)));
        binding.remainingView.setText(formatTime(0L));
        binding.subtitleView.setText(formatTime(videoDuration));
        player = new ExoPlayer.Builder(this).build();
        binding.playerView.setPlayer(player);
        player.setMediaItem(androidx.media3.common.MediaItem.fromUri(Uri.fromFile(new File(videoPath))));
        player.addListener(new PlayerEventListener(this));
        player.prepare();
        player.play();
        startProgressUpdates();
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final void bindListeners() {
        binding.primaryButton.setOnClickListener(new ClickListener(this, 0));
        binding.durationView.setOnClickListener(new ClickListener(this, 1));
        binding.secondaryButton.setOnClickListener(new ClickListener(this, 2));
        binding.progressSeekBar.setOnSeekBarChangeListener(new PlayRecordSeekListener(this, 2));
    }

    public final void startProgressUpdates() {
        // Stopping first means repeated calls, as from onResume, never leave two tickers running.
        stopProgressUpdates();
        progressSubscription = Observable.interval(300L, 300L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressTickConsumer(this, 26));
        addDisposable2(progressSubscription);
    }

    public final void stopProgressUpdates() {
        if (progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
        }
        progressSubscription = null;
    }

    public final void updatePlayButton() {
        if (player != null && player.isPlaying()) {
            binding.secondaryButton.setBackgroundResource(R.drawable.bg_video_button_on);
            return;
        }
        binding.secondaryButton.setBackgroundResource(R.drawable.bg_video_button_off);
    }

    public final void updateProgress(long position) {
        long duration = videoDuration > 0L ? videoDuration : 0L;
        binding.remainingView.setText(formatTime(Math.max(0L, position)));
        if (duration <= 0L) {
            binding.progressSeekBar.setProgress(0);
            return;
        }
        // Integer percent of the duration, capped at 100. For example, 45000 of 120000 ms gives
        // 4500000 / 120000 = 37.
        int progress = (int) Math.min(100L, position * 100L / duration);
        binding.progressSeekBar.setProgress(progress);
    }

    @Override
    public final void onDestroy() {
        stopProgressUpdates();
        if (player != null) {
            binding.playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (player != null) {
            player.pause();
        }
        stopProgressUpdates();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Nothing restarts when no video was loaded, because player stays null in that case.
        if (player != null) {
            player.play();
            startProgressUpdates();
            updatePlayButton();
        }
    }

    public final void updateSelectionBadge(int index) {
        // The badge is always visible. It shows the index on the selected background, or blank
        // text on the normal background for index 0 or below.
        binding.durationView.setVisibility(View.VISIBLE);
        if (index > 0) {
            binding.durationView.setText(String.valueOf(index));
            binding.durationView.setBackgroundResource(R.drawable.bg_duration_selected);
            return;
        }

        binding.durationView.setText("");
        binding.durationView.setBackgroundResource(R.drawable.bg_duration_normal);
    }

    public final void setResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("result_video_path", videoPath);
        intent.putExtra("result_is_selected", isSelected);
        // For example, an unselected video that is now selected reports true. One that stayed
        // selected reports false unless forceAppend is set.
        intent.putExtra("result_append_to_end", isSelected && (!initiallySelected || forceAppend));
        setResult(RESULT_OK, intent);
    }
}

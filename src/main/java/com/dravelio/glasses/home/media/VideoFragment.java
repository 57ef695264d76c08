/*
 * Plays a single video file with ExoPlayer and drives its play and mute buttons, seek bar and time
 * label. For an AVI path it plays the stabilized output when ready, or the original after a
 * permanent stabilization failure. Otherwise it queues stabilization and shows a toast. Other
 * paths play directly unless they are AVI or have a cached normalized copy; in that case a
 * normalize request is queued with a cancel token. A 400 ms timer refreshes progress while
 * playing. onPause saves the position and onResume restores it, and onDestroyView cancels pending
 * normalization and releases the player.
 */
package com.dravelio.glasses.home.media;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.ui.PlayerView;

import analytics.MediaEvent;
import app.bridge2.VideoNormalizer;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMapping;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.utils.AviCoverLoader;
import app.databinding.VideoPlayerBinding;
import app.device.ToastUtils;
import app.log.AppLog;
import logutil.LogHelper;
import app.audio.convert.RecordAudioConvertCoordinator;
import avi.normalize.AviVideoNormalizer;
import avi.normalize.CancelToken;
import avi.normalize.MediaIndexer;
import media.ffmpeg.Job;
import app.recording.playback.ActionCallback;
import app.recording.playback.PlayRecordSeekListener;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class VideoFragment extends Fragment {

    /**
     * Starts as the "url" argument and is replaced by playSource with the path actually played.
     */
    public String url;

    public PlayerView playerView;
    public ExoPlayer player;
    public VideoPlayerBinding binding;
    public Disposable progressDisposable;
    /**
     * Duration read from the file, used when the player reports none; playSource resets it and
     * startProgressTimer reads it again.
     */
    public long durationMs;
    /**
     * Saved in onPause and sought to in onResume when greater than zero.
     */
    public long resumePositionMs = 0L;
    /** Set while the user drags the progress bar, whose label then shows the dragged time. */
    public boolean isTracking;

    /**
     * Cleared in onDestroyView.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * updateProgress returns early while this is true.
     */
    public boolean released = false;

    /**
     * Shares one builder, so the class lock serializes callers. Minutes are not wrapped into
     * hours: 75,500 ms gives "01:15", and 3,725,000 ms gives "62:05".
     */
    public static String formatTime(long ms) {
        synchronized (VideoFragment.class) {
            StringBuilder sb = VideoFragment.TIME_BUILDER;
            sb.setLength(0);
            long totalSeconds = ms / 1000L;
            long minutes = totalSeconds / 60L;
            long seconds = totalSeconds % 60L;

            if (minutes < 10L) {
                sb.append('0');
            }
            sb.append(minutes).append(':');
            if (seconds < 10L) {
                sb.append('0');
            }
            sb.append(seconds);

            return sb.toString();
        }
    }

    /**
     * Touched only by formatTime while it holds the class lock.
     */
    public static final StringBuilder TIME_BUILDER = new StringBuilder();

    /**
     * Any running timer is disposed first. updateProgress runs once at once, so the label is set
     * before the first tick, and later ticks come every 400 ms on the computation scheduler and
     * are handled on the main thread.
     */
    public final void startProgressTimer() {
        Disposable current = progressDisposable;
        if (current != null && !current.isDisposed()) {
            progressDisposable.dispose();
        }
        // Read before updateProgress so the fallback duration is ready while the player still
        // reports none.
        durationMs = app.firmware.ota.ImageFileChecker.getDurationMs(new File(url));
        updateProgress();
        Observable.interval(400L, 400L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ActionCallback(this, 1));
    }

    public final void syncPlayerView() {
        if (binding == null || !isAdded()) {
            return;
        }
        // The update is posted to the root view's queue, so it runs after the current main-thread
        // work.
        View root = requireActivity().findViewById(R.id.cl_rootView);
        if (root != null) {
            root.post(new DispatchRunnable(2, this, root));
        }
    }

    public final void updateProgress() {
        ExoPlayer player = this.player;
        // While the user drags, the label shows the dragged time, so timer ticks must not
        // overwrite it.
        if (player == null || binding == null || released || isTracking) {
            return;
        }
        long duration = player.getDuration();
        // ExoPlayer reports a negative time while the duration is unknown, so the file's duration
        // fills in. If both are unknown, the bar is disabled and the label resets.
        long effectiveDuration = duration > 0L ? duration : Math.max(0L, durationMs);
        if (effectiveDuration <= 0L) {
            binding.progressBar.setEnabled(false);
            binding.progressBar.setProgress(0);
            if (!"00:00 / 00:00".equals(binding.timeText.getText().toString())) {
                binding.timeText.setText("00:00 / 00:00");
            }
            return;
        }

        ExoPlayer player1 = this.player;
        // The bar can be dragged only once the player itself knows the duration; with only the
        // file's duration the label updates but seeking stays off.
        boolean enabled = (player1 == null ? 0L : player1.getDuration()) > 0L;
        if (binding.progressBar.isEnabled() != enabled) {
            binding.progressBar.setEnabled(enabled);
        }

        long rawPosition = this.player.getCurrentPosition();
        // The position is clamped to 0..duration and scaled to 0..100. For example, 45,000 of
        // 90,000 ms gives 50 and "00:45 / 01:30".
        long position = effectiveDuration <= 0L ? 0L : Math.max(0L, Math.min(rawPosition, effectiveDuration));
        int progress = effectiveDuration > 0L
                ? (int) (Math.max(0L, Math.min(position, effectiveDuration)) * 100L / effectiveDuration)
                : 0;
        String time = formatTime(position) + " / " + formatTime(effectiveDuration);

        binding.progressBar.setProgress(progress);
        // The text is set only when it changes, which spares a text update on each tick.
        if (!time.equals(binding.timeText.getText().toString())) {
            binding.timeText.setText(time);
        }
    }

    public final void updatePlayIcon() {
        if (binding == null) {
            return;
        }
        Player current = this.player;
        // The icon follows isPlaying, so a paused or buffering player shows the off icon.
        int iconRes = current != null && current.isPlaying()
                ? R.drawable.bg_video_button_on
                : R.drawable.bg_video_button_off;
        binding.playButton.setImageResource(iconRes);
    }

    public CancelToken pendingNormalize;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments url stays null; later code passes it on and guards against null in
            // places.
            url = getArguments().getString("url");
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        VideoPlayerBinding currentBinding = VideoPlayerBinding.inflate(getLayoutInflater());
        binding = currentBinding;
        playerView = currentBinding.playerView;

        // Buffer durations are checked against each other when the load control is built: 500 and
        // 1000 must not exceed 1500, and 1500 must not exceed 3000.
        DefaultLoadControl policy = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 32768))
                .setBufferDurationsMs(1500, 3000, 500, 1000)
                .setTargetBufferBytes(524288)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        DefaultRenderersFactory rf = new DefaultRenderersFactory(requireContext());
        // If the preferred decoder fails to initialize, ExoPlayer may try the next one.
        rf.setEnableDecoderFallback(true);

        Context context = requireContext();
        // Seek back and forward move by one second.
        player = new ExoPlayer.Builder(context, rf)
                .setSeekBackIncrementMs(1000L)
                .setSeekForwardIncrementMs(1000L)
                .setLoadControl(policy)
                .build();
        playerView.setPlayer(player);
        playerView.setControllerShowTimeoutMs(2000);
        playerView.showController();
        player.addListener(new VideoPlayerListener(this));
        player.addAnalyticsListener(new VideoDecoderListener(this));
        currentBinding.playButton.setOnClickListener(new VideoClickListener(this, 0));
        currentBinding.muteButton.setOnClickListener(new VideoClickListener(this, 1));
        updatePlayIcon();
        // The mute icon is set from the player's current volume, the same way setMuted does it.
        if (binding != null) {
            ExoPlayer current = this.player;
            int iconRes;
            if (current != null) {
                iconRes = current.getVolume() == 0.0F ? R.drawable.ic_video_sound_off : R.drawable.ic_video_sound_on;
            } else {
                iconRes = R.drawable.ic_video_sound_on;
            }
            binding.muteButton.setImageResource(iconRes);
        }

        if (AviCoverLoader.isAviPath(url)) {
            StabilizeGalleryMappingStore mappingStore =
                    StabilizeManager.getInstance().mappingStore;
            String enhancedPath = null;
            // The stabilized output is used only when the store reports it ready, a mapping names
            // a target, and that target is a file.
            if (mappingStore.isEnhancedFileReady(url)) {
                StabilizeGalleryMapping mapping = mappingStore.findMapping(url);
                enhancedPath = mapping != null ? mapping.targetPath : null;
            }
            if (enhancedPath != null && new File(enhancedPath).isFile()) {
                playSource(enhancedPath);
            } else {
                // Fallback: if output failed for good (a permanent failure), play the original AVI.
                StabilizeGalleryMapping failedMapping;
                if (AviCoverLoader.isAviPath(url) && url != null && !url.isEmpty()
                        && (failedMapping = StabilizeGalleryMappingStore.getInstance().findMapping(url)) != null
                        && StabilizeManager.isPermanentFailure(failedMapping.lastError)) {
                    AppLog.logInfoDefault("VideoFragment play source AVI after output failure, path=" + url);
                    playSource(url);
                } else {
                    // Do not play raw .avi; queue it for stabilization instead.
                    // Check if manager is already processing this file.
                    StabilizeManager manager = StabilizeManager.getInstance();
                    // The file is not queued again if the manager already has it pending or in
                    // progress.
                    boolean alreadyActive = manager.isStabilizingPending(url) || manager.isInProgress(url);
                    if (!alreadyActive) {
                        manager.enqueueBkAviEnhance(url);
                    }
                    AppLog.logInfoDefault("VideoFragment skip raw AVI playback, requeued=" + !alreadyActive + ", path=" + url);
                    Context ctx = getContext();
                    if (ctx != null) {
                        ToastUtils.show(ctx, R.string.video_unavailable);
                    }
                }
            }
        } else {
            VideoNormalizer normalizer = MediaIndexer.normalizer;
            String requestedPath = url;
            MediaActionHandler callback = new MediaActionHandler(
                    1,
                    this,
                    requestedPath
            );
            // A null url becomes an empty path, so the File constructor gets no null.
            File requestedFile = new File(requestedPath == null ? "" : requestedPath);
            CancelToken pending;
            // Plays directly when the file is not AVI and has no cached normalized copy. The post
            // runs after onCreateView returns, and the null check skips playback if the view was
            // torn down by then. A fresh token keeps pendingNormalize non-null.
            if (!VideoNormalizer.isAviFile(requestedFile)
                    && normalizer.lookupCachedPath(requestedFile) == null) {
                // Nothing to normalize: play the path as it is.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (player != null) {
                        playSource(requestedPath);
                    }
                });
                pending = new CancelToken();
            } else {
                CancelToken queued = new CancelToken();
                RecordAudioConvertCoordinator queue = (RecordAudioConvertCoordinator) normalizer.primary;
                // The request carries the token that onDestroyView later sets, and the callback
                // that receives the result for this path.
                AviVideoNormalizer request = new AviVideoNormalizer(normalizer, queued, requestedPath, requestedFile, callback);
                // The playback deque is changed only under the queue's lock; the worker is started
                // after the lock is released.
                synchronized (queue) {
                    ((ArrayDeque) queue.tasksByPath).addLast(request);
                }
                queue.startWorker();
                StringBuilder message = new StringBuilder("event=playback_normalize_queued,path=").append(requestedPath)
                        .append(",pendingPlayback=");
                int size;
                // The deque size is read under the same lock, only for the log line.
                synchronized (queue) {
                    size = ((ArrayDeque) queue.tasksByPath).size();
                }
                LogHelper.appendAndLog(size, "BkAviVideoNormalizer", message);
                pending = queued;
            }
            pendingNormalize = pending;
        }

        syncPlayerView();

        // Dragging is handled by the seek listener, which relies on isTracking to keep timer ticks
        // off the label.
        binding.progressBar.setOnSeekBarChangeListener(new PlayRecordSeekListener(this, 1));

        return binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The flag is set before the running job is cancelled, and the field is cleared so a
        // second teardown does nothing.
        CancelToken pending = pendingNormalize;
        if (pending != null) {
            pending.cancelled.set(true);
            Job job = pending.job;
            if (job != null) {
                job.cancel();
            }
            pendingNormalize = null;
        }
        // The view is detached before the player is released and dropped; later calls see a null
        // player.
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        disposables.clear();
    }

    /**
     * Volume is 0 or 1. The icon is read back from the player, and a MediaEvent is posted on every
     * call, even when nothing changed.
     */
    public final void setMuted(boolean muted) {
        ExoPlayer player = this.player;
        if (player == null) {
            return;
        }
        player.setVolume(muted ? 0.0F : 1.0F);
        if (binding != null) {
            ExoPlayer current = this.player;
            int iconRes;
            if (current != null) {
                iconRes = current.getVolume() == 0.0F ? R.drawable.ic_video_sound_off : R.drawable.ic_video_sound_on;
            } else {
                iconRes = R.drawable.ic_video_sound_on;
            }
            binding.muteButton.setImageResource(iconRes);
        }
        EventBus.getDefault().post(new MediaEvent(8));
    }

    /**
     * Callers must have a live player. Playback starts at once only while the fragment is resumed;
     * otherwise onResume starts it.
     */
    public final void playSource(String playableUrl) {
        url = playableUrl;
        durationMs = 0L;
        androidx.media3.common.MediaItem mediaSource = androidx.media3.common.MediaItem.fromUri(Uri.parse(this.url));
        player.setMediaItem(mediaSource);
        player.prepare();
        if (isResumed()) {
            player.setPlayWhenReady(true);
        }
        startProgressTimer();
        syncPlayerView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (player != null) {
            AppLog.logInfoDefault("VideoFragment, pausePlay !!!");
            // Kept so onResume can seek back after the player was paused.
            resumePositionMs = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (player != null) {
            AppLog.logInfoDefault("VideoFragment, resumePlay !!!");
            // Restore the saved position unless playback has already ended (state 4).
            if (player.getPlaybackState() != 4) {
                long position = resumePositionMs;
                // A zero position means nothing was saved, or playback was at the start, so no
                // seek is made.
                if (position > 0L) {
                    player.seekTo(position);
                }
            }
            player.setPlayWhenReady(true);
            // Restarts the timer, which also disposes any previous one.
            startProgressTimer();
        }
    }
}

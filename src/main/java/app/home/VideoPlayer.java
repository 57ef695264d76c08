/*
 * Hosts a muted ExoPlayer in a PlayerView whose displayed frame is set by scroll position rather
 * than by playback. The constructor builds and prepares the player with playWhenReady off, so it
 * never starts on its own. onResume queues one Choreographer frame callback, onPause pauses the
 * player and removes that callback, and onDestroy releases everything. frameRate, frameIntervalMs,
 * lastSyncedFrame and lastFrameTime are sync state shared with the frame callback; updateFrameRate
 * and onPause reset them.
 */
package app.home;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.ExoPlayer;

import android.content.Context;
import android.net.Uri;
import android.view.Choreographer;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.media3.ui.PlayerView;

/**
 * Drives the displayed frame from scrollOffset through FrameTicker. It observes the owner's
 * lifecycle and releases itself in onDestroy.
 */
public final class VideoPlayer implements DefaultLifecycleObserver {
    public final PlayerView playerView;
    public final LoadSuccessTask onSuccessTask;
    public final LoadFinishTask onLoadFinished;
    public final float density;
    public final ExoPlayer player;
    public final Choreographer choreographer = Choreographer.getInstance();
    public final FrameTicker frameCallback = new FrameTicker(this);
    public final PlayerListener playerListener = new PlayerListener(this);
    public float frameRate = 30.0f;
    /**
     * Equals 1000/30; updateFrameRate keeps it equal to 1000/frameRate.
     */
    public double frameIntervalMs = 33.333333333333336d;
    /**
     * -1 means no frame has been synced yet; resetting it forces a fresh sync.
     */
    public long lastSyncedFrame = -1;
    public int scrollOffset;
    public long lastFrameTime;
    /**
     * Keeps at most one frame callback pending. Choreographer callbacks fire once, so each tick
     * needs a new post.
     */
    public boolean frameScheduled;
    public boolean released;
    public boolean ready;
    private final LifecycleOwner lifecycleOwner;

    public VideoPlayer(Context context, PlayerView playerView, LifecycleOwner owner, Uri uri,
                LoadSuccessTask onSuccessTask, LoadFinishTask onLoadFinished) {
        this.playerView = playerView;
        this.onSuccessTask = onSuccessTask;
        this.onLoadFinished = onLoadFinished;
        this.density = context.getResources().getDisplayMetrics().density;
        ExoPlayer build = new ExoPlayer.Builder(context).build();
        this.player = build;
        // Repeat mode 0 turns looping off. PREVIOUS_SYNC snaps seeks to the keyframe at or before
        // the target, which keeps them fast.
        build.setRepeatMode(0);
        build.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
        build.setVolume(0.0f);
        build.setMediaItem(MediaItem.fromUri(uri));
        build.setPlayWhenReady(false);
        build.addListener(playerListener);
        playerView.setPlayer(build);
        build.prepare();
        this.lifecycleOwner = owner;
        owner.getLifecycle().addObserver(this);
    }

    /**
     * Falls back to 30fps when the format is missing or the rate is not positive, above 120, NaN
     * or infinite. For example, 24fps gives an interval of 1000/24, about 41.67ms. A change
     * smaller than 0.001 is ignored, so the sync state is not reset needlessly.
     */
    public static void updateFrameRate(VideoPlayer owner) {
        ExoPlayer player = owner.player;
        Format videoFormat = player.getVideoFormat();
        float frameRate = videoFormat == null ? -1.0f : videoFormat.frameRate;
        // NaN fails both comparisons, so it needs the explicit isNaN check.
        if (frameRate <= 0.0f || frameRate > 120.0f || Float.isNaN(frameRate) || Float.isInfinite(frameRate))
            frameRate = 30.0f;
        if (Math.abs(owner.frameRate - frameRate) >= 0.001f) {
            owner.frameRate = frameRate;
            owner.frameIntervalMs = 1000.0d / frameRate;
            owner.lastSyncedFrame = -1;
            owner.lastFrameTime = 0;
        }
    }

    /**
     * Does nothing after release or while a callback is already pending.
     */
    public final void scheduleFrame() {
        if (!released && !frameScheduled) {
            frameScheduled = true;
            choreographer.postFrameCallback(frameCallback);
        }
    }

    @Override
    public final void onResume(@NonNull LifecycleOwner owner) {
        scheduleFrame();
    }

    @Override
    public final void onPause(@NonNull LifecycleOwner owner) {
        // Resets sync state and removes any queued tick; a later onResume schedules it again.
        player.pause();
        lastSyncedFrame = -1;
        lastFrameTime = 0;
        if (frameScheduled) {
            choreographer.removeFrameCallback(frameCallback);
            frameScheduled = false;
        }
    }

    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner) {
        release();
    }

    public final void release() {
        // Idempotent. The frame callback is removed and the listener and view are detached before
        // release(), so no tick or event reaches the released player.
        if (released) return;
        released = true;
        lifecycleOwner.getLifecycle().removeObserver(this);
        if (frameScheduled) {
            choreographer.removeFrameCallback(frameCallback);
            frameScheduled = false;
        }
        ExoPlayer player = this.player;
        player.removeListener(playerListener);
        playerView.setPlayer(null);
        player.release();
    }

}

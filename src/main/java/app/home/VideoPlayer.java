package app.home;

import A0.C0_2;
import A0.O_2;

import android.content.Context;
import android.net.Uri;
import android.view.Choreographer;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.media3.ui.PlayerView;

/**
 * Drives the displayed frame from scrollOffset through FrameTicker. It observes the owner's
 * lifecycle and releases itself in i().
 */
public final class VideoPlayer implements DefaultLifecycleObserver {
    public final PlayerView playerView;
    public final LoadSuccessTask onSuccessTask;
    public final LoadFinishTask onLoadFinished;
    public final float density;
    public final O_2 player;
    public final Choreographer choreographer = Choreographer.getInstance();
    public final FrameTicker frameCallback = new FrameTicker(this);
    public final PlayerListener playerListener = new PlayerListener(this);
    public float frameRate = 30.0f;
    /**
     * Always equals 1000 / frameRate; updateFrameRate keeps the two in step.
     */
    public double frameIntervalMs = 33.333333333333336d;
    /**
     * -1 means no frame has been synced yet, so the next tick always seeks.
     */
    public long lastSyncedFrame = -1;
    public int scrollOffset;
    public long lastFrameTime;
    public boolean frameScheduled;
    public boolean released;
    public boolean ready;

    public VideoPlayer(Context context, PlayerView playerView, LifecycleOwner owner, Uri uri,
                LoadSuccessTask onSuccessTask, LoadFinishTask onLoadFinished) {
        this.playerView = playerView;
        this.onSuccessTask = onSuccessTask;
        this.onLoadFinished = onLoadFinished;
        this.density = context.getResources().getDisplayMetrics().density;
        O_2 build = new A0.r_2(context).a();
        this.player = build;
        build.p0(0);
        C0_2 seekParameters = C0_2.c;
        build.z0();
        if (seekParameters == null) {
            seekParameters = C0_2.e;
        }
        // 参数变化时才更新并通知内部线程
        if (!build.Q.equals(seekParameters)) {
            build.Q = seekParameters;
            build.m.h_2.a(5, seekParameters).b();
        }
        build.s0(0.0f);
        build.E(t0.y_2.a(uri));
        build.o0(false);
        build.n.a(playerListener);
        playerView.setPlayer(build);
        build.h0();
        // Registering can dispatch callbacks at once to catch up with the owner's state, so it
        // comes after the player is fully set up.
        owner.getLifecycle().addObserver(this);
    }

    public static void updateFrameRate(VideoPlayer owner) {
        O_2 player = owner.player;
        player.z0();
        t0.p_2 videoFormat = player.V;
        float frameRate = videoFormat == null ? -1.0f : videoFormat.y;
        // A missing format, or a rate that is non-positive, above 120, NaN or infinite, falls back
        // to 30 fps.
        if (frameRate <= 0.0f || frameRate > 120.0f || Float.isNaN(frameRate) || Float.isInfinite(frameRate))
            frameRate = 30.0f;
        // Changes under 0.001 are ignored. A real change resets sync state, so the next tick seeks
        // at once without the 66 ms throttle.
        if (Math.abs(owner.frameRate - frameRate) >= 0.001f) {
            owner.frameRate = frameRate;
            owner.frameIntervalMs = 1000.0d / frameRate;
            owner.lastSyncedFrame = -1;
            owner.lastFrameTime = 0;
        }
    }

    public final void scheduleFrame() {
        // At most one frame callback is queued at a time, and none after release.
        if (!released && !frameScheduled) {
            frameScheduled = true;
            choreographer.postFrameCallback(frameCallback);
        }
    }

    @Override
    public final void a(@NonNull LifecycleOwner owner) {
        scheduleFrame();
    }

    @Override
    public final void e(@NonNull LifecycleOwner owner) {
        // Resets sync state and removes any queued tick; a later a() schedules it again.
        player.w();
        lastSyncedFrame = -1;
        lastFrameTime = 0;
        if (frameScheduled) {
            choreographer.removeFrameCallback(frameCallback);
            frameScheduled = false;
        }
    }

    @Override
    public final void i(@NonNull LifecycleOwner owner) {
        release();
    }

    public final void release() {
        // Idempotent. The frame callback is removed and the listener and view are detached before
        // i0(), so no tick or event reaches the released player.
        if (released) return;
        released = true;
        if (frameScheduled) {
            choreographer.removeFrameCallback(frameCallback);
            frameScheduled = false;
        }
        O_2 player = this.player;
        player.j0(playerListener);
        playerView.setPlayer(null);
        player.i0();
    }

}

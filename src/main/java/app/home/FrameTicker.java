/*
 * Turns the scroll offset into a video frame on each Choreographer frame and seeks the paused
 * player there, so scrolling scrubs through the clip.
 */
package app.home;

import androidx.media3.exoplayer.ExoPlayer;

import android.view.Choreographer;

// Choreographer逐帧驱动(VSync同步): 按滚动距离计算目标帧并 seek
public final class FrameTicker implements Choreographer.FrameCallback {
    public final VideoPlayer owner;

    public FrameTicker(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        VideoPlayer owner = this.owner;
        // Cleared first so scheduleFrame can queue another tick from inside this one.
        owner.frameScheduled = false;
        if (owner.released) return;
        ExoPlayer player = owner.player;
        long position = player.getDuration();
        // getDuration returns C.TIME_UNSET while the duration is unknown. A clip no longer than
        // one frame interval is also skipped.
        if (position == -9223372036854775807L || position <= owner.frameIntervalMs) return;
        float scale = owner.density * 164.0f;
        float scrollFrac = scale <= 0.0f ? 0.0f : Math.min(1.0f, owner.scrollOffset / scale);
        // The last 180 ms are left out of the range. Example: density 2 gives a 328 px range;
        // scroll 164 gives 0.5; a 3180 ms clip at 30 fps gives floor(3000 * 30 / 1000) = 90
        // frames, so the target is frame 45, or 1500 ms.
        long targetFrame = Math.round(scrollFrac * Math.max(0L, (long) Math.floor(Math.max(0L, position - 180L) * owner.frameRate / 1000.0)));
        long targetTime = Math.round((targetFrame * 1000.0) / owner.frameRate);
        // Playback state 3 is STATE_READY. An unchanged target frame causes no seek.
        if (owner.ready && targetFrame != owner.lastSyncedFrame && player.getPlaybackState() == 3) {
            long lastSync = owner.lastFrameTime;
            // At most one seek per 66 ms (66,000,000 ns). A tick inside that window queues another
            // tick instead of dropping the target.
            if (lastSync > 0 && frameTimeNanos - lastSync < 66000000L) {
                owner.scheduleFrame();
                return;
            }
            owner.lastSyncedFrame = targetFrame;
            owner.lastFrameTime = frameTimeNanos;
            player.seekTo(targetTime);
        }
    }
}

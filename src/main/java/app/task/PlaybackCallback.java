/*
 * Receives playback and ASR state from a session; the idle, pending-playback and drain-delay hooks
 * default to doing nothing, false and zero.
 */
package app.task;

import com.dravelio.glasses.conn.protos.FlowStatus;

public interface PlaybackCallback {
    void onAudioState(boolean active);

    void setAsrIdleReason(FlowStatus.FlowStatusType reason);

    void onPlaybackDone();

    void onPlaybackStopped();

    default void onPlaybackIdle() {}

    default boolean hasPendingPlayback() {
        return false;
    }

    default long getPlaybackDrainDelayMs() {
        return 0L;
    }
}

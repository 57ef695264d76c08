/*
 * Receives completion events from both players and acts only when the finishing player is the
 * current primary, all under the engine's lock. It promotes a ready standby; if the standby is
 * still preparing, it waits, and StandbyPreparedListener then promotes it because the primary is
 * no longer playing; otherwise it advances the queue.
 */
package audio;

import android.media.MediaPlayer;

import app.avi.util.CommonHelpers;

/**
 * 播放完成监听器
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioQueuePlayer engine;

    public CompletionListener(AudioQueuePlayer engine) {
        this.engine = engine;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        AudioQueuePlayer engine = this.engine;
        synchronized(engine.lock) {
            if(mp == engine.primaryPlayer) {
                CommonHelpers.logVerbose("audio playback complete: queued=" + engine.queue.size() + ", standbyPreparing=" + engine.standbyPreparing + ", standbyReady=" + engine.standbyReady);
                if(!engine.standbyReady) {
                    if(!engine.standbyPreparing) {
                        engine.advanceQueue();
                    } else {
                        CommonHelpers.logVerbose("active completed, waiting for standby preload");
                    }
                } else {
                    engine.promoteStandby();
                }
            }
        }
    }
}

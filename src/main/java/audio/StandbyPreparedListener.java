/*
 * Finishes a background standby preparation under the engine lock. The callback counts only if the
 * player is still the standby, is still preparing, carries the current generation and matches the
 * tracked file; any other callback is only logged.
 */
package audio;

import android.media.MediaPlayer;

import app.avi.util.CommonHelpers;

/**
 * 预加载准备监听器
 */
public final class StandbyPreparedListener implements MediaPlayer.OnPreparedListener {
    public final AudioQueuePlayer engine;
    public final int generation;
    public final String filePath;

    public StandbyPreparedListener(AudioQueuePlayer engine, int generation, String filePath) {
        this.engine = engine;
        this.generation = generation;
        this.filePath = filePath;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        synchronized(this.engine.lock) {
            AudioQueuePlayer engine = this.engine;
            boolean standbyMatch = mp == engine.standbyPlayer;
            boolean preparing = engine.standbyPreparing;
            boolean generationMatch = this.generation == engine.generation;
            String currentFile = this.filePath;
            String trackedFile = engine.currentFile;
            if(!standbyMatch || !preparing || !generationMatch || currentFile == null || currentFile.isEmpty() || !currentFile.equals(trackedFile)) {
                AudioQueuePlayer.logStaleCallback(this.engine, "prepared", mp, this.filePath, this.generation);
                return;
            }

            // Detaching the listener keeps the same player from reporting this preparation twice.
            mp.setOnPreparedListener(null);
            engine.standbyPreparing = false;
            engine.standbyReady = true;
            // While the primary still plays, the swap waits for its completion; otherwise the
            // primary has already finished or never started, so the standby is promoted at once.
            if(engine.primaryPlayer.isPlaying()) {
                CommonHelpers.logVerbose("standby prepared: " + currentFile);
            } else {
                engine.promoteStandby();
            }
        }
    }
}

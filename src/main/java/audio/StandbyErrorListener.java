/*
 * Handles an error reported for a standby preparation, bound to the file and generation it was
 * created for. Under the engine lock, it checks that the player is still the standby, that a
 * standby is preparing or ready, that the generation is current and that the file matches the
 * tracked one; any mismatch is logged as stale. A matching error clears the standby bookkeeping
 * and calls discardStandby, which preloads the next file while the primary plays and otherwise
 * advances the queue.
 */
package audio;

import android.media.MediaPlayer;

import app.avi.util.CommonHelpers;

/**
 * 预加载错误监听器
 */
public final class StandbyErrorListener implements MediaPlayer.OnErrorListener {
    public final AudioQueuePlayer engine;
    public final int generation;
    public final String filePath;

    public StandbyErrorListener(AudioQueuePlayer engine, int generation, String filePath) {
        this.engine = engine;
        this.generation = generation;
        this.filePath = filePath;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized(this.engine.lock) {
            AudioQueuePlayer engine = this.engine;
            boolean standbyMatch = mp == engine.standbyPlayer;
            boolean preparing = engine.standbyPreparing;
            boolean ready = engine.standbyReady;
            boolean generationMatch = this.generation == engine.generation;
            String currentFile = this.filePath;
            String trackedFile = engine.currentFile;
            if(!standbyMatch || !preparing && !ready || !generationMatch || currentFile == null || currentFile.isEmpty() || !currentFile.equals(trackedFile)) {
                AudioQueuePlayer.logStaleCallback(this.engine, "error what=" + what + " extra=" + extra, mp, this.filePath, this.generation);
                return true;
            }

            CommonHelpers.logError("standby error what=" + what + " extra=" + extra + ", file=" + this.filePath + ", generation=" + this.generation);
            AudioQueuePlayer.clearListeners(mp);
            this.engine.clearStandby();
            this.engine.discardStandby();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener for it.
            return true;
        }
    }
}

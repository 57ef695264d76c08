package app.web;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import app.avi.util.CommonHelpers;
import audio.AudioQueuePlayer;

/**
 * Loads the next queued file into the audio queue's standby player on the queue's executor (kind
 * 1). The standby's prepared and error listeners, keyed by generation and path, finish the job;
 * a stop or a newer prepare since the submit leaves this one with nothing to do. A file that is
 * missing or cannot be loaded is dropped, as a standby error drops it.
 */
public final class PrepareStandbyTask implements Runnable {
    public final AudioQueuePlayer engine;
    public final String filePath;
    public final int generation;
    public final int kind;

    public PrepareStandbyTask(AudioQueuePlayer engine, String filePath, int generation, int kind) {
        this.engine = engine;
        this.filePath = filePath;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public final void run() {
        synchronized (engine.lock) {
            if (generation != engine.generation || !engine.standbyPreparing || !TextUtils.equals(filePath, engine.currentFile)) {
                return;
            }
            MediaPlayer player = engine.standbyPlayer;
            try {
                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                    throw new IOException("audio file not exist: " + filePath);
                }
                AudioQueuePlayer.clearListeners(player);
                // Reset returns the player to idle, which setDataSource requires.
                player.reset();
                engine.attachListeners(player, filePath, generation);
                player.setDataSource(filePath);
                player.prepareAsync();
            } catch (IOException | IllegalStateException e) {
                CommonHelpers.logError("standby prepare error: " + e.getMessage() + ", file=" + filePath);
                AudioQueuePlayer.clearListeners(player);
                engine.clearStandby();
                engine.discardStandby();
            }
        }
    }
}

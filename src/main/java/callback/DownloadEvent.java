package callback;

import app.recording.playback.PlayRecordSceneHolder;

import listener.PlayRecordListener;

/**
 * Tells the playback screen, on the waveform view's thread, that the waveform's audio is being
 * decoded (kind 1, posted before a decode that the cache could not spare) or is done (kind 0,
 * posted however the load ended): the screen's loading state follows.
 */
public final class DownloadEvent implements Runnable {
    public final PlayRecordListener listener;
    public final int kind;

    public DownloadEvent(PlayRecordListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((PlayRecordSceneHolder) listener).activity.setLoading(kind == 1);
    }
}

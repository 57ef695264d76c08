package app.callback;

import app.log.AppLog;

import com.dravelio.glasses.home.media.VideoFragment;

/**
 * Posted to the main thread with a playback normalize's result: the video page plays the path it
 * is given (the normalized copy, or the original one) while its player is still there.
 */
public final class PlaybackCallbackRunner implements Runnable {
    public final VideoFragment fragment;
    public final String key;
    public final String path;
    public final boolean success;

    public PlaybackCallbackRunner(VideoFragment fragment, String key, String path, boolean success) {
        this.fragment = fragment;
        this.key = key;
        this.path = path;
        this.success = success;
    }

    @Override
    public final void run() {
        if (fragment.player == null) {
            return;
        }
        AppLog.logDebug("BkAviVideoNormalizer", "event=playback_normalize_play,path=" + key + ",normalized=" + success + ",playPath=" + path);
        fragment.playSource(path);
    }
}

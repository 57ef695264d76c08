package app.keepalive;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

/**
 * Plays a guide screen's device preview video muted and looping, with the cover image shown until
 * the first frame is drawn or when the video cannot play. One player at a time.
 */
public final class PreviewVideoHelper {
    public static PreviewVideoHelper instance;
    public ExoPlayer player;

    public static synchronized PreviewVideoHelper getInstance() {
        if (instance == null) {
            instance = new PreviewVideoHelper();
        }
        return instance;
    }

    public void loadPreview(PlayerView view, ImageView cover, String url) {
        releaseP2pSession();
        cover.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ExoPlayer preview = new ExoPlayer.Builder(view.getContext()).build();
        preview.setRepeatMode(Player.REPEAT_MODE_ONE);
        preview.setVolume(0f);
        preview.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                cover.setVisibility(View.GONE);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                cover.setVisibility(View.VISIBLE);
            }
        });
        view.setPlayer(preview);
        preview.setMediaItem(MediaItem.fromUri(url));
        preview.prepare();
        preview.setPlayWhenReady(true);
        player = preview;
    }

    /** Stops and frees the preview player. */
    public void releaseP2pSession() {
        ExoPlayer current = player;
        player = null;
        if (current != null) {
            current.release();
        }
    }
}

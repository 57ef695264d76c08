package app.keepalive;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;

/**
 * The device-binding guide's video: one shared ExoPlayer shown in the guide's PlayerView, and the
 * still preview image in its place when the phone is offline or playback fails.
 */
public final class KeepAliveManager {
    private static volatile KeepAliveManager instance;

    /** The ExoPlayer, built by the first preparePlayer; null again after release. */
    public Object player;
    public PlayerView playerView;
    /** The ConnectivityManager the guide checks before playing; set by preparePlayer. */
    public Object connectivityManager;

    public static KeepAliveManager getInstance() {
        if (instance == null) {
            synchronized (KeepAliveManager.class) {
                if (instance == null) {
                    instance = new KeepAliveManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the player in view and loads videoUrl into it; playing is left to the caller. An empty
     * URL leaves the player without media.
     */
    public void preparePlayer(PlayerView view, String videoUrl) {
        Context context = view.getContext().getApplicationContext();
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (player == null) {
            player = new ExoPlayer.Builder(context).build();
        }
        ExoPlayer exoPlayer = (ExoPlayer) player;
        playerView = view;
        view.setPlayer(exoPlayer);
        if (!TextUtils.isEmpty(videoUrl)) {
            exoPlayer.setMediaItem(MediaItem.fromUri(videoUrl));
            exoPlayer.prepare();
        } else {
            exoPlayer.clearMediaItems();
        }
    }

    /** Hides the player and shows imageUrl's picture in imageView. */
    public void showPreviewImage(ImageView imageView, String imageUrl) {
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);
        Glide.with(imageView).load(imageUrl).into(imageView);
    }

    public void release() {
        if (playerView != null) {
            playerView.setPlayer(null);
            playerView = null;
        }
        if (player != null) {
            ((ExoPlayer) player).release();
            player = null;
        }
    }
}

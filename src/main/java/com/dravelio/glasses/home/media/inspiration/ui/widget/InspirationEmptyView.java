/*
 * A layout that loops a bundled MP4 asset in its PlayerView child while it is attached to a
 * window. onFinishInflate builds the player and sets the looping media item, attaching prepares it
 * once and starts playback, and detaching stops and releases it. Because detach nulls player and
 * clears prepared, a later attach rebuilds everything through initPlayer inside startPlayback.
 */
package com.dravelio.glasses.home.media.inspiration.ui.widget;

import androidx.media3.exoplayer.ExoPlayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.dravelio.glasses.R;

import androidx.media3.common.MediaItem;

public class InspirationEmptyView extends LinearLayout {
    public ExoPlayer player;
    public boolean prepared = false;

    public InspirationEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        initPlayer();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlayback();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
            // prepared is reset together with player, so the player built on the next attach gets
            // its own prepare call.
            prepared = false;
        }
    }

    public final void initPlayer() {
        // Returns early when a player exists, so calling it from both onFinishInflate and
        // startPlayback builds only one.
        if (player != null) {
            return;
        }
        player = new ExoPlayer.Builder(getContext()).build();
        PlayerView playerView = findViewById(R.id.playerView);
        if (playerView != null) {
            playerView.setPlayer(player);
        }
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse("asset:///inspiration/ani_inspiration_guide.mp4"));
        player.setMediaItem(mediaItem);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
    }

    public final void startPlayback() {
        initPlayer();
        if (player != null && !prepared) {
            player.prepare();
            prepared = true;
        }
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }
}

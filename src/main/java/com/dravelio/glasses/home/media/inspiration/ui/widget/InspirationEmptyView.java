package com.dravelio.glasses.home.media.inspiration.ui.widget;

import A0.O_2;
import A0.r_2;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.dravelio.glasses.R;

import t0.y_2;

/**
 * Plays a looping guide video from the app assets. The player lives only while the view is
 * attached and is rebuilt on the next attach.
 */
public class InspirationEmptyView extends LinearLayout {
    public O_2 player;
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
        // Clearing prepared along with the player makes the next startPlayback build and prepare a
        // fresh instance instead of reusing a released one.
        if (player != null) {
            player.o0(false);
            player.i0();
            player = null;
            prepared = false;
        }
    }

    public final void initPlayer() {
        // Safe to call from both inflation and attach, because it returns early once a player
        // exists.
        if (player != null) {
            return;
        }
        player = new r_2(getContext()).a();
        PlayerView playerView = findViewById(R.id.playerView);
        if (playerView != null) {
            playerView.setPlayer(player);
        }
        y_2 mediaItem = y_2.a(Uri.parse("asset:///inspiration/ani_inspiration_guide.mp4"));
        player.E(mediaItem);
        player.p0(Player.REPEAT_MODE_ALL);
    }

    public final void startPlayback() {
        initPlayer();
        // h0 runs only once per player instance, tracked by prepared, while o0(true) runs on every
        // attach.
        if (player != null && !prepared) {
            player.h0();
            prepared = true;
        }
        if (player != null) {
            player.o0(true);
        }
    }
}

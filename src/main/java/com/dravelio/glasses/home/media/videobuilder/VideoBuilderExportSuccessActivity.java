/*
 * Shows the exported video after a successful export: the path from the intent goes into the view
 * model, and if it names an existing file an ExoPlayer is built, attached to the player view,
 * looped and started. The player field stays null when the path is invalid, so every lifecycle
 * method checks it first. Playback pauses with onPause, resumes with onResume, and the player is
 * released in onDestroy.
 */
package com.dravelio.glasses.home.media.videobuilder;

import app.base.BindingViewModelActivity;
import androidx.media3.exoplayer.ExoPlayer;
import app.databinding.PlayerControlsBinding;

import androidx.media3.common.Player;

import androidx.media3.common.MediaItem;

import flags.OneShotFlag;

import android.net.Uri;

import java.io.File;

public class VideoBuilderExportSuccessActivity extends BindingViewModelActivity<PlayerControlsBinding, ExportSuccessViewModel> {
    public static final int INIT_MARKER;
    public ExoPlayer player;
    public final OneShotFlag reporter = new OneShotFlag();

    static {
        INIT_MARKER = 0;
    }

    public static boolean isValidPath(String path) {
        // Null, empty and nonexistent paths all count as invalid, so no player is created for
        // them.
        return (path == null || path.isEmpty() || !new File(path).exists()) ? false : true;
    }

    @Override
    public final void bindListeners() {
        // The title view and the action button share one listener class, told apart by modes 0 and
        // 1.
        this.binding.titleView.setOnClickListener(new ExportSuccessClickListener(this, 0));
        this.binding.actionButton.setOnClickListener(new ExportSuccessClickListener(this, 1));
    }

    @Override
    public final void initView() {
        String stringExtra = getIntent().getStringExtra("video_path");
        // The path is stored in the view model even when it is invalid, before the file check.
        this.viewModel.path.setValue(stringExtra);
        if (isValidPath(stringExtra)) {
            ExoPlayer newPlayer = new ExoPlayer.Builder(this).build();
            this.player = newPlayer;
            this.binding.playerView.setPlayer(newPlayer);
            this.player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(stringExtra))));
            ExoPlayer currentPlayer = this.player;
            ExportSuccessPlayerListener listener = new ExportSuccessPlayerListener(stringExtra);
            currentPlayer.getClass();
            currentPlayer.addListener(listener);
            // Mode 2 is Player.REPEAT_MODE_ALL, so the single exported clip plays in a loop.
            this.player.setRepeatMode(2);
            this.player.prepare();
            this.player.play();
        }
        this.reporter.getClass();
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final void onDestroy() {
        ExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.release();
            // Clearing the field after release keeps later onPause or onResume calls from reaching
            // a released player.
            this.player = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        Player control = this.player;
        if (control != null) {
            control.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Player control = this.player;
        if (control != null) {
            control.play();
        }
    }
}

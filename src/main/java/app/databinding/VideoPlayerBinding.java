/*
 * Inflates the video_player layout and keeps typed references to its root and six children: play
 * and mute images, a controls layout, a seek bar, a time text and a media3 PlayerView. inflate
 * looks up each child in turn and hands them all to the constructor. getRoot exposes the root
 * RelativeLayout so it can be added to a hierarchy.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import com.dravelio.glasses.R;


public final class VideoPlayerBinding {

    public final RelativeLayout rootLayout;
    public final ImageView playButton;
    public final ImageView muteButton;
    public final ConstraintLayout controlsLayout;
    public final SeekBar progressBar;
    public final TextView timeText;
    public final PlayerView playerView;

    public VideoPlayerBinding(RelativeLayout rootLayout, ImageView playButton, ImageView muteButton, ConstraintLayout controlsLayout, SeekBar progressBar, TextView timeText, PlayerView playerView) {
        this.rootLayout = rootLayout;
        this.playButton = playButton;
        this.muteButton = muteButton;
        this.controlsLayout = controlsLayout;
        this.progressBar = progressBar;
        this.timeText = timeText;
        this.playerView = playerView;

    }

    /**
     * Returns the same RelativeLayout that inflate passed in, which has no parent until the caller
     * attaches it.
     */
    public RelativeLayout getRoot() {
        return rootLayout;
    }


    public static VideoPlayerBinding inflate(LayoutInflater inflater) {
        
        // No parent is passed, so the layout parameters from the layout's root element are not
        // applied until the view is added somewhere.
        View root = inflater.inflate(R.layout.video_player, null, false);
        // Lookups run in a fixed order, and the first missing child stops the rest. A layout
        // lacking both muteButton and the progress bar reports only muteButton.
        ImageView playButton = (ImageView) ViewBindings.findChildViewById(root, R.id.playButton);
        if (playButton == null) {
            String missingId = root.getResources().getResourceName(R.id.playButton);
            // getResourceName gives the package-qualified entry name of the ID, so the message
            // shows which view is absent rather than a raw number.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        ImageView muteButton = (ImageView) ViewBindings.findChildViewById(root, R.id.muteButton);
        if (muteButton == null) {
            String missingId = root.getResources().getResourceName(R.id.muteButton);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        ConstraintLayout controlsLayout = (ConstraintLayout) ViewBindings.findChildViewById(root, R.id.controlsLayout);
        if (controlsLayout == null) {
            String missingId = root.getResources().getResourceName(R.id.controlsLayout);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        SeekBar progressBar = (SeekBar) ViewBindings.findChildViewById(root, R.id.video_player_progress_bar);
        if (progressBar == null) {
            String missingId = root.getResources().getResourceName(R.id.video_player_progress_bar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView timeText = (TextView) ViewBindings.findChildViewById(root, R.id.video_player_time_text);
        if (timeText == null) {
            String missingId = root.getResources().getResourceName(R.id.video_player_time_text);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(root, R.id.video_player_player_view);
        if (playerView == null) {
            String missingId = root.getResources().getResourceName(R.id.video_player_player_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Each cast assumes the view type in the layout. A different type throws
        // ClassCastException instead of the NullPointerException above.
        return new VideoPlayerBinding((RelativeLayout) root, playButton, muteButton, controlsLayout, progressBar, timeText, playerView);

    }


}

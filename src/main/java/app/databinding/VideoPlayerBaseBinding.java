/*
 * Holds the nine views of the video_player_base layout (a PlayerView, two buttons, a progress
 * SeekBar and five text views) and inflates that layout through inflateInternal. It declares no
 * data variables.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.media3.ui.PlayerView;
import com.dravelio.glasses.R;

public abstract class VideoPlayerBaseBinding extends ViewDataBinding {
    /**
     * Each view field is final and is set once in the constructor, in parameter order.
     */
    public final Button primaryButton;
    public final Button secondaryButton;
    public final PlayerView playerView;
    public final SeekBar progressSeekBar;
    public final TextView elapsedView;
    public final TextView durationView;
    public final TextView remainingView;
    public final TextView titleView;
    public final TextView subtitleView;

    public VideoPlayerBaseBinding(DataBindingComponent _bindingComponent, View _root
            , Button primaryButton, Button secondaryButton, PlayerView playerView
            , SeekBar progressSeekBar, TextView elapsedView, TextView durationView
            , TextView remainingView, TextView titleView, TextView subtitleView) {
        // Zero observable slots, since this binding declares no data variables to observe.
        super(0, _root, _bindingComponent);
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.playerView = playerView;
        this.progressSeekBar = progressSeekBar;
        this.elapsedView = elapsedView;
        this.durationView = durationView;
        this.remainingView = remainingView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    public static VideoPlayerBaseBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflates with no parent, without attaching, and with no binding component; if the result
        // is another binding type, the cast throws ClassCastException.
        return (VideoPlayerBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.video_player_base, null, false, null);
    }

}

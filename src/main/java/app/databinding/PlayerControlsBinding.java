/*
 * Holds the views of a player control layout, with no bound variables: a title, a Material action
 * button, a divider, an overlay view and a media3 PlayerView. inflate creates it from the player
 * controls layout, with no parent and no attachment.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.media3.ui.PlayerView;

import com.dravelio.glasses.R;
import com.google.android.material.button.MaterialButton;

public abstract class PlayerControlsBinding extends ViewDataBinding {
    public final MaterialButton actionButton;

    public final View divider;
    public final TextView titleView;

    public final View overlayView;

    public final PlayerView playerView;

    /**
     * Arguments arrive in a different order from the field declarations: the text view first, then
     * the button, divider, overlay and finally the PlayerView. The base gets 0.
     */
    public PlayerControlsBinding(DataBindingComponent dataBindingComponent, View view, TextView textView, MaterialButton materialButton, View view2, View view3, PlayerView playerView) {
        super(0, view, dataBindingComponent);
        this.titleView = textView;
        this.actionButton = materialButton;
        this.divider = view2;
        this.overlayView = view3;
        this.playerView = playerView;
    }

    public static PlayerControlsBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (PlayerControlsBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.player_controls, null, false, null);
    }
}

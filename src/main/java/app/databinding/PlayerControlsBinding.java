package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.media3.ui.PlayerView;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the player control views and declares no bindable variables.
 */
public abstract class PlayerControlsBinding extends Z.w_2 {
    public final MaterialButton actionButton;

    public final View divider;
    public final TextView titleView;

    public final View overlayView;

    public final PlayerView playerView;

    /**
     * divider and overlayView are both View; swapping their arguments compiles but binds the wrong
     * view.
     */
    public PlayerControlsBinding(Z.f_2 dataBindingComponent, View view, TextView textView, MaterialButton materialButton, View view2, View view3, PlayerView playerView) {
        super(0, view, dataBindingComponent);
        this.titleView = textView;
        this.actionButton = materialButton;
        this.divider = view2;
        this.overlayView = view3;
        this.playerView = playerView;
    }

    public static PlayerControlsBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = Z.g.a;
        return (PlayerControlsBinding) Z.w_2.l(layoutInflater, 2131624025, null, false, null);
    }
}

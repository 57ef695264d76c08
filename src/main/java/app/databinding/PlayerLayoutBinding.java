/*
 * Builds a plain view binding for a player layout without data-binding. bind inflates the layout,
 * looks up the title text view and then the player view, and wraps both with the root, which must
 * be a LinearLayout. inflate only calls bind with no parent.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import com.dravelio.glasses.R;


public final class PlayerLayoutBinding {

    public final LinearLayout rootView;
    public final PlayerView playerView;
    public final TextView titleText;

    public PlayerLayoutBinding(LinearLayout rootView, TextView titleText, PlayerView playerView) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.playerView = playerView;
    }

    public static PlayerLayoutBinding bind(LayoutInflater inflater, ViewGroup group) {
        // attachToParent is false, so a non-null group only supplies layout parameters and the
        // caller still adds the root itself.
        View view = inflater.inflate(2131624187, group, false);
        TextView titleText = (TextView) ViewBindings.findChildViewById(view, R.id.edit_title_title_text);
        // Each required child is checked in turn. The first one missing throws a
        // NullPointerException naming its resource, so a layout lacking both views reports only
        // the title.
        if (titleText != null) {
            PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(view, R.id.player_panel_player_view);
            if (playerView != null) {
                // The root is cast directly, so a root that is not a LinearLayout fails with
                // ClassCastException.
                return new PlayerLayoutBinding((LinearLayout) view, titleText, playerView);
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.player_panel_player_view)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.edit_title_title_text)));
    }


    public static PlayerLayoutBinding inflate(LayoutInflater inflater) {
        // With a null group, no parent layout parameters apply to the root.
        return bind(inflater, null);
    }
}

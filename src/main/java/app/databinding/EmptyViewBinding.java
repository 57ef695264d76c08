/*
 * Inflates the inspiration empty layout with no parent and checks that it contains the player
 * view. The returned binding keeps no view references.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.media3.ui.PlayerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.inspiration.ui.widget.InspirationEmptyView;


public final class EmptyViewBinding {

    @NonNull
    public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.inspiration_empty, null, false);
        PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(rootView, R.id.player_panel_player_view);
        if (playerView != null) {
            // The root view must be an InspirationEmptyView.
            InspirationEmptyView emptyView = (InspirationEmptyView) rootView;
            return new EmptyViewBinding();
        }
        // Reached when the player view id is absent; the message carries that id's resource name,
        // looked up through the root's resources.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.player_panel_player_view));
    }
}

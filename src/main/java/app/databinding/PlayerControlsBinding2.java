/*
 * Inflates a player controls layout and checks, in order, that its two text views and its
 * DefaultTimeBar exist; the first one missing causes a NullPointerException naming its id. The
 * returned binding keeps no view references.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.DefaultTimeBar;
import com.dravelio.glasses.R;

public final class PlayerControlsBinding2 {
    public static PlayerControlsBinding2 inflate(LayoutInflater inflater) {
        View root = inflater.inflate(2131624091, null, false);
        if (((TextView) ViewBindings.findChildViewById(root, R.id.player_controls_text_view)) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.player_controls_text_view)));
        } else if (((TextView) ViewBindings.findChildViewById(root, R.id.player_controls_text_view2)) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.player_controls_text_view2)));
        } else if (((DefaultTimeBar) ViewBindings.findChildViewById(root, R.id.player_controls_default_time_bar)) != null) {
            // The cast requires a ConstraintLayout root and is reached only after all three checks
            // pass, so a missing child is reported before a wrong root type.
            ConstraintLayout rootView = (ConstraintLayout) root;
            return new PlayerControlsBinding2();
        } else {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.player_controls_default_time_bar)));
        }
    }
}

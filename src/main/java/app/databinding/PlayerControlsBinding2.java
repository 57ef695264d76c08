/*
 * Inflates a player-controls layout and checks, in order, for two TextViews and a media3
 * DefaultTimeBar. It throws NullPointerException with the resource name of the first one missing,
 * and the returned binding keeps no view references.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.DefaultTimeBar;

public final class PlayerControlsBinding2 {
    public static PlayerControlsBinding2 inflate(LayoutInflater inflater) {
        View root = inflater.inflate(2131624091, null, false);
        if (((TextView) ViewBindings.findChildViewById(root, 2131427801)) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131427801)));
        } else if (((TextView) ViewBindings.findChildViewById(root, 2131427822)) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131427822)));
        } else if (((DefaultTimeBar) ViewBindings.findChildViewById(root, 2131427824)) != null) {
            // The cast only confirms that the root is a ConstraintLayout; a different root throws
            // ClassCastException after all three checks pass.
            ConstraintLayout rootView = (ConstraintLayout) root;
            return new PlayerControlsBinding2();
        } else {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131427824)));
        }
    }
}

/*
 * Inflates a row layout and checks that its icon ImageView, its Switch and its title TextView all
 * exist. If one is missing, it throws NullPointerException naming the first missing id. The
 * returned binding holds no references, so callers cannot reach those views through it.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;


public final class SwitchRowBinding {

    public SwitchRowBinding() {
    }

    public static SwitchRowBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root's own layout attributes are not turned into layout
        // params and the root stays detached.
        View view = inflater.inflate(2131624224, null, false);
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(view, 2131427998);
        if (iconImage != null) {
            Switch switch_ = (Switch) ViewBindings.findChildViewById(view, 2131428886);
            if (switch_ != null) {
                TextView titleText = (TextView) ViewBindings.findChildViewById(view, 2131429169);
                if (titleText != null) {
                    // The cast still requires the root to be a LinearLayout; any other root type
                    // throws ClassCastException.
                    LinearLayout container = (LinearLayout) view;
                    return new SwitchRowBinding();
                }
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131429169)));
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131428886)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131427998)));
    }
}

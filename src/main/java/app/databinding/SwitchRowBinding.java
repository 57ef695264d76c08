/*
 * Checks that a switch-row layout holds an icon image, a switch and a title text view, looked up
 * in that order, and then returns a new binding object. The layout is inflated with no parent and
 * is not attached.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.dravelio.glasses.R;


public final class SwitchRowBinding {

    public SwitchRowBinding() {
    }

    public static SwitchRowBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(2131624224, null, false);
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(view, R.id.iconImage);
        // The lookups are nested, so the first missing view ends the call with a
        // NullPointerException that names that view's resource name.
        if (iconImage != null) {
            Switch switch_ = (Switch) ViewBindings.findChildViewById(view, R.id.switchView);
            if (switch_ != null) {
                TextView titleText = (TextView) ViewBindings.findChildViewById(view, R.id.prompter_item_title_text);
                if (titleText != null) {
                    // The cast requires the inflated root to be a LinearLayout and throws
                    // ClassCastException otherwise.
                    LinearLayout container = (LinearLayout) view;
                    return new SwitchRowBinding();
                }
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.prompter_item_title_text)));
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.switchView)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.iconImage)));
    }
}

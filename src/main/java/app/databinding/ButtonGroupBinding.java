/*
 * Inflates a layout and checks that three buttons and two text views exist by id, failing with a
 * NullPointerException that names the first missing id. Nothing is kept: the returned binding has
 * no fields, so the inflated view is not reachable through it.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ButtonGroupBinding {
    public static ButtonGroupBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(2131624128, null, false);
        // i2 is updated before each lookup so that the exception reports the id whose check
        // failed.
        int i2 = 2131427566;
        if (((Button) ViewBindings.findChildViewById(view, 2131427566)) != null) {
            i2 = 2131427567;
            if (((Button) ViewBindings.findChildViewById(view, 2131427567)) != null) {
                i2 = 2131427568;
                if (((Button) ViewBindings.findChildViewById(view, 2131427568)) != null) {
                    i2 = 2131429041;
                    if (((TextView) ViewBindings.findChildViewById(view, 2131429041)) != null) {
                        i2 = 2131429232;
                        if (((TextView) ViewBindings.findChildViewById(view, 2131429232)) != null) {
                            // The root must be a LinearLayout, or this cast throws
                            // ClassCastException before the binding is returned.
                            LinearLayout linearLayout = (LinearLayout) view;
                            return new ButtonGroupBinding();
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i2)));
    }
}

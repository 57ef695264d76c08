/*
 * Inflates a fixed layout with no parent and checks, in order, that three buttons and two text
 * views exist in it. The returned binding holds no view references, so success only shows that the
 * layout is complete. A missing view raises NullPointerException naming its ID.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class ButtonGroupBinding {
    public static ButtonGroupBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(2131624128, null, false);
        int i2 = R.id.button_group_button;
        if (((Button) ViewBindings.findChildViewById(view, R.id.button_group_button)) != null) {
            i2 = R.id.button_group_button2;
            if (((Button) ViewBindings.findChildViewById(view, R.id.button_group_button2)) != null) {
                i2 = R.id.button_group_button3;
                if (((Button) ViewBindings.findChildViewById(view, R.id.button_group_button3)) != null) {
                    i2 = R.id.button_group_text_view;
                    if (((TextView) ViewBindings.findChildViewById(view, R.id.button_group_text_view)) != null) {
                        i2 = R.id.button_group_text_view2;
                        if (((TextView) ViewBindings.findChildViewById(view, R.id.button_group_text_view2)) != null) {
                            // The root must be a LinearLayout, or this cast throws
                            // ClassCastException and inflation fails.
                            LinearLayout linearLayout = (LinearLayout) view;
                            return new ButtonGroupBinding();
                        }
                    }
                }
            }
        }
        // i2 still holds the ID whose lookup failed, so the message names the first missing view,
        // for example R.id.button_group_button3.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i2)));
    }
}

/*
 * Inflates the button_relative layout with no parent and wraps its RelativeLayout root and button;
 * inflate also requires an image view to be present, though the binding keeps no field for it.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.dravelio.glasses.R;

public final class ButtonRelativeBinding {

    public final RelativeLayout rootView;

    public final Button button6;

    public ButtonRelativeBinding(RelativeLayout rootView, Button button6) {
        this.rootView = rootView;
        this.button6 = button6;
    }

    public static ButtonRelativeBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.button_relative, null, false);
        // id always holds the view checked last, so when a lookup returns null the exception names
        // that view: a missing button reports button_relative_button, a missing image view reports
        // button_relative_image_view.
        int id = R.id.button_relative_button;
        Button button = (Button) ViewBindings.findChildViewById(root, R.id.button_relative_button);
        if (button != null) {
            id = R.id.button_relative_image_view;
            if ((ImageView) ViewBindings.findChildViewById(root, R.id.button_relative_image_view) != null) {
                return new ButtonRelativeBinding((RelativeLayout) root, button);
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}

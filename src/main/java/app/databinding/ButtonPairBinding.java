/*
 * Inflates the button pair layout and returns its root along with the two buttons, after checking
 * that five child views are present. inflate looks up each child in a fixed order. It throws as
 * soon as one lookup comes back empty, and the message carries that view's resource name. The icon
 * and both text views must be present but are not stored in the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding3.ViewBindings;
import com.dravelio.glasses.R;

public final class ButtonPairBinding {

    /**
     * This is the inflated top view cast to ConstraintLayout, so a layout whose top view is some
     * other type fails with ClassCastException inside inflate.
     */
    public final ConstraintLayout root;
    public final Button primaryButton;
    public final Button secondaryButton;

    public ButtonPairBinding(ConstraintLayout root, Button primaryButton, Button secondaryButton) {
        this.root = root;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    public static ButtonPairBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the view comes back unattached, and the
        // caller decides where it goes.
        View v = inflater.inflate(R.layout.button_pair, null, false);

        // missingViewId is always the id being checked at that moment, so the exception names the
        // first absent view. For example, if primaryText is absent, both buttons and the icon have
        // already passed and the message carries the primaryText resource name.
        int missingViewId = R.id.primaryButton;
        Button primaryButton = (Button) ViewBindings.findChildViewById(v, R.id.primaryButton);
        if (primaryButton != null) {
            missingViewId = R.id.secondaryButton;
            Button secondaryButton = (Button) ViewBindings.findChildViewById(v, R.id.secondaryButton);
            if (secondaryButton != null) {
                missingViewId = R.id.icon;
                ImageView icon = (ImageView) ViewBindings.findChildViewById(v, R.id.icon);
                if (icon != null) {
                    missingViewId = R.id.primaryText;
                    TextView primaryText = (TextView) ViewBindings.findChildViewById(v, R.id.primaryText);
                    if (primaryText != null) {
                        missingViewId = R.id.secondaryText;
                        TextView secondaryText = (TextView) ViewBindings.findChildViewById(v, R.id.secondaryText);
                        if (secondaryText != null) {
                            return new ButtonPairBinding((ConstraintLayout) v, primaryButton, secondaryButton);
                        }
                    }
                }
            }
        }

        String missingId = v.getResources().getResourceName(missingViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

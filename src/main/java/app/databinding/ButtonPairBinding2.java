/*
 * Inflates a layout with no parent and returns a binding only once five child views have all been
 * found, keeping the root and its two buttons. The lookups run in a fixed order, and the first
 * missing view stops inflation with an exception that names it. A caller therefore gets either a
 * fully checked binding or no binding at all.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.dravelio.glasses.R;

public final class ButtonPairBinding2 {
    public final ConstraintLayout rootView;

    public final Button firstButton;

    public final Button secondButton;


    public ButtonPairBinding2(ConstraintLayout rootView, Button firstButton, Button secondButton) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    public static ButtonPairBinding2 inflate(LayoutInflater inflater) {
        // Nothing is attached, so the caller must place rootView in a container itself.
        View root = inflater.inflate(2131624109, null, false);
        // id always holds the ID currently being looked up, so if the chain falls through it names
        // the first lookup that returned null. For example, a null icon leaves id at
        // R.id.button_pair_icon.
        int id = R.id.button_pair_first_button;
        Button firstButton = (Button) ViewBindings.findChildViewById(root, R.id.button_pair_first_button);
        if (firstButton != null) {
            id = R.id.button_pair_second_button;
            Button secondButton = (Button) ViewBindings.findChildViewById(root, R.id.button_pair_second_button);
            if (secondButton != null) {
                id = R.id.button_pair_icon;
                // The icon and both text views are checked for presence but are not stored in the
                // binding.
                ImageView icon = (ImageView) ViewBindings.findChildViewById(root, R.id.button_pair_icon);
                if (icon != null) {
                    id = R.id.secondaryText;
                    TextView secondaryText = (TextView) ViewBindings.findChildViewById(root, R.id.secondaryText);
                    if (secondaryText != null) {
                        id = R.id.prompter_item_title_text;
                        TextView primaryText = (TextView) ViewBindings.findChildViewById(root, R.id.prompter_item_title_text);
                        if (primaryText != null) {
                            // The root is cast to ConstraintLayout, so a layout with any other
                            // root type fails here with a ClassCastException.
                            return new ButtonPairBinding2((ConstraintLayout) root, firstButton, secondButton);
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name that goes into the message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a constraint-layout row holding two buttons, an image and two text views. inflate builds
 * the view tree with no parent and checks that all five children exist. It then returns a binding
 * that keeps only the root and the two buttons.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ButtonPairBinding2 {
    public final ConstraintLayout rootView;

    public final Button firstButton;

    public final Button secondButton;


    public ButtonPairBinding2(ConstraintLayout rootView, Button firstButton, Button secondButton) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    /**
     * Inflates without attaching to a parent. Children are looked up in a fixed order, and id is
     * set to each view's id just before its lookup. When a lookup returns null, the fall-through
     * below names exactly that view: a missing icon leaves id at the icon's id even though both
     * buttons were found.
     */
    public static ButtonPairBinding2 inflate(LayoutInflater inflater) {
        View root = inflater.inflate(2131624109, null, false);
        int id = 2131427555;
        Button firstButton = (Button) ViewBindings.findChildViewById(root, 2131427555);
        if (firstButton != null) {
            id = 2131427575;
            Button secondButton = (Button) ViewBindings.findChildViewById(root, 2131427575);
            if (secondButton != null) {
                id = 2131427985;
                ImageView icon = (ImageView) ViewBindings.findChildViewById(root, 2131427985);
                if (icon != null) {
                    id = 2131429032;
                    TextView secondaryText = (TextView) ViewBindings.findChildViewById(root, 2131429032);
                    if (secondaryText != null) {
                        id = 2131429169;
                        TextView primaryText = (TextView) ViewBindings.findChildViewById(root, 2131429169);
                        if (primaryText != null) {
                            return new ButtonPairBinding2((ConstraintLayout) root, firstButton, secondButton);
                        }
                    }
                }
            }
        }
        // Any missing child ends here with a NullPointerException whose message carries the
        // resource name of the first absent view.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates a fixed layout with no parent, checks that six child views exist in a fixed order, and
 * returns a binding over the root ConstraintLayout and two of its buttons. inflate is the only
 * place views are looked up; the constructor just stores what it is given. If any lookup returns
 * null, inflate throws instead of returning a partial binding.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.dravelio.glasses.R;

public final class ButtonBarBinding {
    /**
     * Holds the view with ID R.id.leftButton.
     */
    public final Button confirmButton;
    /**
     * Holds the view with ID R.id.rightButton.
     */
    public final Button exitButton;
    public final ConstraintLayout rootView;

    public static ButtonBarBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(2131624127, null, false);
        // i2 tracks the ID being checked. When a lookup fails, control drops out of the nested ifs
        // to the throw with i2 still naming that view, so a missing R.id.rightButton is reported
        // by that name.
        int i2 = R.id.button_bar_barrier;
        // The barrier, both text views and the LinearLayout are only checked for presence and are
        // not kept.
        if (((Barrier) ViewBindings.findChildViewById(view, R.id.button_bar_barrier)) != null) {
            i2 = R.id.leftButton;
            Button button = (Button) ViewBindings.findChildViewById(view, R.id.leftButton);
            if (button != null) {
                i2 = R.id.rightButton;
                Button button2 = (Button) ViewBindings.findChildViewById(view, R.id.rightButton);
                if (button2 != null) {
                    i2 = R.id.button_bar_text_view;
                    if (((TextView) ViewBindings.findChildViewById(view, R.id.button_bar_text_view)) != null) {
                        i2 = R.id.button_bar_text_view2;
                        if (((TextView) ViewBindings.findChildViewById(view, R.id.button_bar_text_view2)) != null) {
                            i2 = R.id.button_bar_linear_layout;
                            if (((LinearLayout) ViewBindings.findChildViewById(view, R.id.button_bar_linear_layout)) != null) {
                                // The root must be a ConstraintLayout, or this cast throws
                                // ClassCastException.
                                return new ButtonBarBinding((ConstraintLayout) view, button, button2);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i2)));
    }

    public ButtonBarBinding(ConstraintLayout constraintLayout, Button button, Button button2) {
        this.rootView = constraintLayout;
        this.confirmButton = button;
        this.exitButton = button2;
    }
}

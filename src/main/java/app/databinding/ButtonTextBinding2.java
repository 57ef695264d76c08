/*
 * Inflates the button_text layout with no parent and finds a button and two text views inside it.
 * It throws a NullPointerException naming the first child it cannot find. The static inflate
 * method is the normal entry; the constructor only stores the root and the three views.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.dravelio.glasses.R;

public final class ButtonTextBinding2 {
    public final Button actionButton;
    public final ConstraintLayout root;
    public final TextView subtitleText;
    public final TextView titleText;

    public static ButtonTextBinding2 inflate(LayoutInflater layoutInflater) {
        // With a null parent and attach false, the root comes back detached, so the caller must
        // add it to a hierarchy itself.
        View view = layoutInflater.inflate(R.layout.button_text, null, false);
        // i is moved to each id just before its lookup, so when a lookup fails the exception below
        // names exactly that child.
        int i = R.id.button_text_button;
        Button oPtional = (Button) ViewBindings.findChildViewById(view, R.id.button_text_button);
        if (oPtional != null) {
            i = R.id.button_text_text_view;
            TextView oPtional2 = (TextView) ViewBindings.findChildViewById(view, R.id.button_text_text_view);
            if (oPtional2 != null) {
                i = R.id.button_text_text_view2;
                TextView oPtional3 = (TextView) ViewBindings.findChildViewById(view, R.id.button_text_text_view2);
                if (oPtional3 != null) {
                    return new ButtonTextBinding2((ConstraintLayout) view, oPtional, oPtional2, oPtional3);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public ButtonTextBinding2(ConstraintLayout constraintLayout, Button aPtional, TextView oPtional, TextView oPtional2) {
        this.root = constraintLayout;
        this.actionButton = aPtional;
        // button_text_text_view becomes titleText and button_text_text_view2 becomes subtitleText,
        // following the argument order used by inflate.
        this.titleText = oPtional;
        this.subtitleText = oPtional2;
    }
}

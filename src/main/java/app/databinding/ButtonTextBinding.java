/*
 * Inflates the button_text_tip layout with no parent. It wraps the root LinearLayout, a Button and
 * a TextView as public fields, and fails fast with a NullPointerException naming the first
 * required view it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding3.ViewBindings;
import com.dravelio.glasses.R;

public final class ButtonTextBinding {
    // views
    public final Button actionButton;
    public final LinearLayout root;
    public final TextView titleText;


    public ButtonTextBinding(LinearLayout root, Button actionButton, TextView titleText) {
        this.actionButton = actionButton;
        this.root = root;
        this.titleText = titleText;
    }

    public static ButtonTextBinding inflate(LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.button_text_tip, null, false);
        // id tracks which lookup is in progress, so the exception at the end names whichever view
        // was missing first.
        int id = R.id.toolbar_title;
        // The Button is looked up under R.id.toolbar_title; a null result skips the TextView
        // lookup and falls straight through to the throw.
        Button actionButton = (Button) ViewBindings.findChildViewById(view, R.id.toolbar_title);
        if (actionButton != null) {
            id = R.id.button_text_title_text;
            TextView titleText = (TextView) ViewBindings.findChildViewById(view, R.id.button_text_title_text);
            if (titleText != null) {
                return new ButtonTextBinding((LinearLayout) view, actionButton, titleText);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}

/*
 * Inflates the button_label layout and keeps direct references to its root LinearLayout, its
 * button and its label, so callers reach them without further lookups. The static inflate method
 * finds each child and passes them to the constructor.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;


public final class ButtonLabelBinding {

    public final LinearLayout rootLayout;
    public final Button actionButton;
    public final TextView labelText;

    public ButtonLabelBinding(LinearLayout rootLayout, Button actionButton, TextView labelText) {
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
        this.labelText = labelText;

    }


    public static ButtonLabelBinding inflate(LayoutInflater inflater) {
        
        // No parent is passed and nothing is attached, so rootLayout has no parent until the
        // caller adds it somewhere.
        View root = inflater.inflate(R.layout.button_label, null, false);
        Button actionButton = (Button) ViewBindings.findChildViewById(root, R.id.actionButton);
        // A missing child fails at once, with the resource entry name of the ID, rather than
        // returning a binding with a null field.
        if (actionButton == null) {
            String missingId = root.getResources().getResourceName(R.id.actionButton);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView labelText = (TextView) ViewBindings.findChildViewById(root, R.id.labelText);
        if (labelText == null) {
            String missingId = root.getResources().getResourceName(R.id.labelText);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ButtonLabelBinding((LinearLayout) root, actionButton, labelText);

    }


}

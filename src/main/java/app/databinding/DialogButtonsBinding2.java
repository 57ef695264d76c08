/*
 * Inflates a two-button dialog layout with no parent and checks that four child views exist before
 * it wraps the root and the two buttons in a binding. Each lookup runs in a fixed order inside a
 * labeled block. The first view that is missing breaks out of the block with its id still held in
 * id, and that id's resource name goes into the thrown NullPointerException.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class DialogButtonsBinding2 {
    public final LinearLayout rootView;

    public final Button negativeButton;

    public final Button positiveButton;

    public DialogButtonsBinding2(LinearLayout rootView, Button negativeButton,
            Button positiveButton) {
        this.rootView = rootView;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
    }

    /**
     * The tree is inflated with a null parent and attachToRoot false, so the caller must add
     * rootView to a container itself.
     */
    public static DialogButtonsBinding2 inflate(LayoutInflater inflater) {
        View rootView = inflater.inflate(2131623974, null, false);
        // id is set before each lookup so that, after a break, it names the view that was missing;
        // if both buttons are absent, negative_button is the one reported.
        int id;
        missingId: {
            id = R.id.negative_button;
            Button negativeButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }

            id = R.id.positive_button;
            Button positiveButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            id = R.id.select_all_view1;
            TextView selectAllView1 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (selectAllView1 == null) {
                break missingId;
            }

            id = R.id.select_all_view2;
            TextView selectAllView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (selectAllView2 == null) {
                break missingId;
            }

            // The cast assumes the layout's top view is a LinearLayout; any other root throws
            // ClassCastException here.
            return new DialogButtonsBinding2((LinearLayout) rootView, negativeButton,
                    positiveButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

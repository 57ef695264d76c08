/*
 * Inflates item_header with no parent and checks that its three required text views exist,
 * throwing on the first one that is missing. The instance it returns holds no view references, so
 * a normal return only confirms that the layout has those ids and a LinearLayout root.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.glasses.R;

public final class ItemHeaderBinding2 {

    public static ItemHeaderBinding2 inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.item_header, null, false);
        TextView beginTimeView = (TextView) ViewBindings.findChildViewById(root, R.id.action_left);
        if (beginTimeView == null) {
            // The message appends the resource name of the missing id, so the failure points at
            // the exact view in the layout.
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.action_left)));
        }
        TextView durationView = (TextView) ViewBindings.findChildViewById(root, R.id.action_mid);
        if (durationView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.action_mid)));
        }
        TextView caloriesView = (TextView) ViewBindings.findChildViewById(root, R.id.action_right);
        if (caloriesView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.action_right)));
        }
        // Throws ClassCastException if the layout root is not a LinearLayout.
        LinearLayout rootLayout = (LinearLayout) root;
        return new ItemHeaderBinding2();
    }
}

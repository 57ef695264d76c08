/*
 * Inflates a placeholder layout with no parent and checks for one required text view, throwing a
 * NullPointerException with that view's resource name when it is absent; the returned binding
 * carries no fields.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class PlaceholderBinding2 {

    public static PlaceholderBinding2 inflate(LayoutInflater inflater) {
        View rootView = inflater.inflate(2131624214, null, false);
        int id;
        missingId: {
            id = R.id.text_view2;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            // Throws ClassCastException if the inflated root is not a LinearLayout.
            LinearLayout root = (LinearLayout) rootView;
            return new PlaceholderBinding2();
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

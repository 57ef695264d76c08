/*
 * Inflates the header_2 layout with no parent and checks that its three text views (text_view4,
 * text_view5, text_view6) are present, returning a new HeaderBinding2 when all are found. The
 * first view that is not found ends the checks and throws a NullPointerException naming that
 * view's resource.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class HeaderBinding2 {

    public static HeaderBinding2 inflate(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.header_2, null, false);
        int id;
        // id always holds the id being looked up, so after a break it names the view that was not
        // found.
        missingId: {
            id = R.id.text_view4;
            TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.text_view5;
            TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }

            id = R.id.text_view6;
            TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView6 == null) {
                break missingId;
            }

            LinearLayout root = (LinearLayout) rootView;
            return new HeaderBinding2();
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates home_media_empty without a parent and checks that ic_header and tv_header exist. A
 * missing view throws NullPointerException naming the resource id, and a root that is not a
 * LinearLayout throws ClassCastException. The returned object keeps no reference to any of these
 * views.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.dravelio.glasses.R;

public final class ItemHeaderBinding {

    public static ItemHeaderBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root is returned detached and its layout
        // parameters from the XML are not applied.
        View root = inflater.inflate(R.layout.home_media_empty, null, false);
        // ic_header
        {
            ImageView view = (ImageView) ViewBindings.findChildViewById(root, R.id.ic_header);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.ic_header));
            }
        }
        // tv_header
        {
            TextView view = (TextView) ViewBindings.findChildViewById(root, R.id.tv_header);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.tv_header));
            }
        }

        LinearLayout rootView = (LinearLayout) root;
        return new ItemHeaderBinding();
    }
}

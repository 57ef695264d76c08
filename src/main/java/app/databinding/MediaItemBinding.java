/*
 * Inflates a layout, checks that three child views exist by id, and keeps only the first one as
 * item. The root must be a LinearLayout or the cast throws ClassCastException. A missing view ends
 * in a NullPointerException that names its id.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MediaItemBinding {
    public final View item;

    public static MediaItemBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(2131624235, null, false);
        // i is reassigned before each lookup so that the exception reports the id that failed.
        int i = 2131427968;
        // Kept as a plain View, so any view type passes this check.
        View itemView = ViewBindings.findChildViewById(view, 2131427968);
        if (itemView != null) {
            i = 2131428017;
            if (((ImageView) ViewBindings.findChildViewById(view, 2131428017)) != null) {
                i = 2131429169;
                if (((TextView) ViewBindings.findChildViewById(view, 2131429169)) != null) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    return new MediaItemBinding(itemView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Stores the found child view, not the inflated root.
     */
    public MediaItemBinding(View view) {
        this.item = view;
    }
}

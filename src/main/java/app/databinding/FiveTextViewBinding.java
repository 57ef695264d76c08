/*
 * Inflates a layout whose root must be a LinearLayout and checks that five TextViews exist by ID.
 * It returns a binding object that holds none of the views it found.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FiveTextViewBinding {
    /**
     * The ID of each lookup is stored in i first, so a missing view makes the NullPointerException
     * name the first absent ID, and the later lookups are skipped. Casting the root throws
     * ClassCastException if it is not a LinearLayout. The view is not attached to any parent.
     */
    public static FiveTextViewBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(2131624221, null, false);
        int i = 2131429044;
        TextView oPtional = (TextView) ViewBindings.findChildViewById(view, 2131429044);
        if (oPtional != null) {
            i = 2131429076;
            TextView oPtional2 = (TextView) ViewBindings.findChildViewById(view, 2131429076);
            if (oPtional2 != null) {
                i = 2131429077;
                TextView oPtional3 = (TextView) ViewBindings.findChildViewById(view, 2131429077);
                if (oPtional3 != null) {
                    i = 2131429083;
                    TextView oPtional4 = (TextView) ViewBindings.findChildViewById(view, 2131429083);
                    if (oPtional4 != null) {
                        i = 2131429093;
                        TextView oPtional5 = (TextView) ViewBindings.findChildViewById(view, 2131429093);
                        if (oPtional5 != null) {
                            LinearLayout linearLayout = (LinearLayout) view;
                            return new FiveTextViewBinding();
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}

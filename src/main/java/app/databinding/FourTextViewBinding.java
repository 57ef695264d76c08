/*
 * Inflates a layout whose root must be a LinearLayout and checks that four TextViews exist by ID.
 * It returns a binding that keeps no references to them.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FourTextViewBinding {
    /**
     * i always holds the ID being looked up, so the exception names the first missing TextView.
     * Later lookups are skipped, and a root that is not a LinearLayout fails the cast.
     */
    public static FourTextViewBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(2131624342, null, false);
        int i = 2131429003;
        TextView oPtional = (TextView) ViewBindings.findChildViewById(view, 2131429003);
        if (oPtional != null) {
            i = 2131429032;
            TextView oPtional2 = (TextView) ViewBindings.findChildViewById(view, 2131429032);
            if (oPtional2 != null) {
                i = 2131429043;
                TextView oPtional3 = (TextView) ViewBindings.findChildViewById(view, 2131429043);
                if (oPtional3 != null) {
                    i = 2131429169;
                    TextView oPtional4 = (TextView) ViewBindings.findChildViewById(view, 2131429169);
                    if (oPtional4 != null) {
                        LinearLayout linearLayout = (LinearLayout) view;
                        return new FourTextViewBinding();
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}

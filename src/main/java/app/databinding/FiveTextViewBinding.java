/*
 * Inflates route_option_item and checks that its five text views are all present. It throws a
 * NullPointerException naming the first one missing. The returned binding keeps no view
 * references, so a caller only learns that the layout holds every required child.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class FiveTextViewBinding {
    public static FiveTextViewBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.route_option_item, null, false);
        // Lookups run in the order address, subtitle, distance, title, time. i follows the current
        // lookup, so the exception names the first id that failed.
        int i = R.id.addressView;
        TextView oPtional = (TextView) ViewBindings.findChildViewById(view, R.id.addressView);
        if (oPtional != null) {
            i = R.id.subtitleView;
            TextView oPtional2 = (TextView) ViewBindings.findChildViewById(view, R.id.subtitleView);
            if (oPtional2 != null) {
                i = R.id.distanceView;
                TextView oPtional3 = (TextView) ViewBindings.findChildViewById(view, R.id.distanceView);
                if (oPtional3 != null) {
                    i = R.id.five_text_view_title_view;
                    TextView oPtional4 = (TextView) ViewBindings.findChildViewById(view, R.id.five_text_view_title_view);
                    if (oPtional4 != null) {
                        i = R.id.timeView;
                        TextView oPtional5 = (TextView) ViewBindings.findChildViewById(view, R.id.timeView);
                        if (oPtional5 != null) {
                            // The cast requires the layout root to be a LinearLayout and throws
                            // ClassCastException otherwise.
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

/*
 * Inflates a layout given by its raw resource id and checks that four text views exist inside it.
 * It throws a NullPointerException with the resource name of the first missing one. The binding it
 * returns holds none of the views.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class FourTextViewBinding {
    public static FourTextViewBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(2131624342, null, false);
        // i is moved to each id just before its lookup, so after a failed lookup it names that
        // child for the exception.
        int i = R.id.four_text_view_text_view;
        TextView oPtional = (TextView) ViewBindings.findChildViewById(view, R.id.four_text_view_text_view);
        if (oPtional != null) {
            i = R.id.secondaryText;
            TextView oPtional2 = (TextView) ViewBindings.findChildViewById(view, R.id.secondaryText);
            if (oPtional2 != null) {
                i = R.id.four_text_view_text_view2;
                TextView oPtional3 = (TextView) ViewBindings.findChildViewById(view, R.id.four_text_view_text_view2);
                if (oPtional3 != null) {
                    i = R.id.prompter_item_title_text;
                    TextView oPtional4 = (TextView) ViewBindings.findChildViewById(view, R.id.prompter_item_title_text);
                    if (oPtional4 != null) {
                        // Casting the root checks that it is a LinearLayout; any other root type
                        // throws ClassCastException.
                        LinearLayout linearLayout = (LinearLayout) view;
                        return new FourTextViewBinding();
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}

/*
 * Inflates a layout given by its raw id and checks that a text view and a second child view exist.
 * It then wraps the LinearLayout root in a binding. It throws a NullPointerException naming the
 * first child not found.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class SingleViewBinding {
    public static SingleViewBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(2131624222, null, false);
        // i tracks the id being looked up, so the exception reports the child that failed.
        int i = R.id.single_view_text_view;
        TextView oPtional = (TextView) ViewBindings.findChildViewById(view, R.id.single_view_text_view);
        if (oPtional != null) {
            i = R.id.single_view_view;
            // This child is looked up as a plain View, so a view of any type with this id passes
            // the check.
            View oPtional2 = ViewBindings.findChildViewById(view, R.id.single_view_view);
            if (oPtional2 != null) {
                LinearLayout linearLayout = (LinearLayout) view;
                // root holds the inflated LinearLayout.
                // The cast throws if the layout root is another type.
                return new SingleViewBinding(linearLayout);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public final View root;

    public SingleViewBinding(View view) {
        this.root = view;
    }
}

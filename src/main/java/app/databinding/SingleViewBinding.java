package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SingleViewBinding {
    public static SingleViewBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(2131624222, null, false);
        int i = 2131429094;
        TextView oPtional = (TextView) ViewBindings.findChildViewById(view, 2131429094);
        if (oPtional != null) {
            i = 2131429187;
            View oPtional2 = ViewBindings.findChildViewById(view, 2131429187);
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

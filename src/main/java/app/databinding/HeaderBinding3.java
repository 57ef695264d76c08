/*
 * Inflates the memory_month_header layout and checks that its memory_list_adapter_text_view child
 * exists, throwing a NullPointerException that names the id if it is absent. The returned binding
 * holds no view references, and the root cast throws ClassCastException unless the root is a
 * LinearLayout.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class HeaderBinding3 {
    public static HeaderBinding3 inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.memory_month_header, null, false);
        TextView findChildViewById = (TextView) ViewBindings.findChildViewById(root, R.id.memory_list_adapter_text_view);
        if (findChildViewById != null) {
            LinearLayout rootView = (LinearLayout) root;
            return new HeaderBinding3();
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.memory_list_adapter_text_view)));
    }
}

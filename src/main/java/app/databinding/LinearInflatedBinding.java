/*
 * Inflates the linear_inflated layout and checks that its root is a LinearLayout, but the returned
 * binding holds no reference to any view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import com.dravelio.glasses.R;

public final class LinearInflatedBinding {

    public LinearInflatedBinding() {
    }

    public static LinearInflatedBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.linear_inflated, null, false);
        if (root == null) {
            throw new NullPointerException("rootView");
        } else {
            // This cast only checks the type: it throws ClassCastException for a non-LinearLayout
            // root, and the result is not kept.
            LinearLayout container = (LinearLayout) root;
            return new LinearInflatedBinding();
        }
    }
}

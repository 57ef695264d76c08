/*
 * Inflates a layout whose root is a single text view and returns a binding for it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.dravelio.glasses.R;

public final class TextOnlyBinding {
    public TextOnlyBinding() {
    }

    public static TextOnlyBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.text_only, null, false);
        // A null root throws a NullPointerException labelled rootView, and the cast below requires
        // the root to be a TextView.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        TextView textView = (TextView) view;
        return new TextOnlyBinding();
    }
}

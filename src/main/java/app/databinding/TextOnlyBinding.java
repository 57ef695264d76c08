/*
 * Inflates a layout whose root must itself be a TextView. It fails with NullPointerException when
 * inflation yields null and with ClassCastException for any other root; the returned binding keeps
 * no view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public final class TextOnlyBinding {
    public TextOnlyBinding() {
    }

    public static TextOnlyBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(2131624351, null, false);
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        TextView textView = (TextView) view;
        return new TextOnlyBinding();
    }
}

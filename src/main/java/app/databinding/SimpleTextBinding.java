/*
 * Inflates a layout without a parent, throws NullPointerException if that yields null and
 * ClassCastException if the root is not a TextView, then returns a binding that keeps no view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public final class SimpleTextBinding {

    public static SimpleTextBinding inflate(LayoutInflater inflater) {
        final View view = inflater.inflate(2131624359, null, false);
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // the root view must be a TextView
        TextView rootView = (TextView) view;
        return new SimpleTextBinding();
    }
}

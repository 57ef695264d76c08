/*
 * Inflates the empty-item layout without a parent, throws if inflation yields null, and requires
 * the root to be a LinearLayout; the returned instance holds no views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public final class ItemEmptyBinding {

    public static ItemEmptyBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(2131624356, null, false);
        if (root == null) {
            throw new NullPointerException("rootView");
        }

        // A root of another type throws ClassCastException here.
        LinearLayout rootView = (LinearLayout) root;
        return new ItemEmptyBinding();
    }

}

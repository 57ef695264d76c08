/*
 * Inflates a layout and checks that it holds a ProgressBar and a TextView with the required ids.
 * It returns a binding with no view references, or fails naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.binding3.ViewBindings;

public final class ProgressTextBinding {
    @NonNull
    public static ProgressTextBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(2131624125, null, false);
        // i tracks the id being checked, so the exception names the first child not found; after
        // both checks pass, the root is cast to LinearLayout.
        int i = 2131428676;
        if (((ProgressBar) ViewBindings.findChildViewById(rootView, 2131428676)) != null) {
            i = 2131429084;
            if (((TextView) ViewBindings.findChildViewById(rootView, 2131429084)) != null) {
                LinearLayout root = (LinearLayout) rootView;
                return new ProgressTextBinding();
            }
        }
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

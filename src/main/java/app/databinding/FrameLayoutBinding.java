/*
 * Inflates a layout whose root must be a FrameLayout and returns a binding object that keeps no
 * view references.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public final class FrameLayoutBinding {
    @NonNull
    public static FrameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(2131624124, null, false);
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The cast checks the root type and throws ClassCastException if it is not a FrameLayout.
        FrameLayout root = (FrameLayout) rootView;
        return new FrameLayoutBinding();
    }
}

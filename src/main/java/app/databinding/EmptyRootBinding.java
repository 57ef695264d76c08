package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Objects;

import androidx.annotation.NonNull;

public final class EmptyRootBinding {

    /**
     * Inflates a new view hierarchy from {@code layoutInflater}.
     *
     * @param layoutInflater for external inflation
     * @return EmptyRootBinding binding holder
     */
    @NonNull
    public static EmptyRootBinding inflate(@NonNull LayoutInflater layoutInflater) {
        View rootView = layoutInflater.inflate(2131624194, null, false);
        Objects.requireNonNull(rootView, "rootView");
        // Throws ClassCastException if the layout root is not a LinearLayout; the returned holder
        // keeps no view.
        LinearLayout root = (LinearLayout) rootView;
        return new EmptyRootBinding();
    }

}

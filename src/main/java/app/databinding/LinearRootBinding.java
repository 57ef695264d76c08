package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dravelio.glasses.R;
import java.util.Objects;

import androidx.annotation.NonNull;

public final class LinearRootBinding {

    @NonNull
    public final LinearLayout root;

    public LinearRootBinding(@NonNull LinearLayout rootView) {
        this.root = rootView;
    }

    /** The binding over a root that an enclosing layout already holds. */
    @NonNull
    public static LinearRootBinding bind(@NonNull View rootView) {
        return new LinearRootBinding((LinearLayout) rootView);
    }

    /**
     * Inflates a new view hierarchy from {@code layoutInflater}.
     *
     * @param layoutInflater for external inflation
     * @return LinearRootBinding binding holder
     */
    @NonNull
    public static LinearRootBinding inflate(@NonNull LayoutInflater layoutInflater) {
        View rootView = layoutInflater.inflate(R.layout.inspiration_select_empty, null, false);
        Objects.requireNonNull(rootView, "rootView");
        return new LinearRootBinding((LinearLayout) rootView);
    }

}

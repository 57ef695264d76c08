package remote;

import android.view.View;

/**
 * Binding adapters that the generated bindings call.
 */
public class BindingAdapters {

    /** Sets the view's click listener and whether it takes clicks at all. */
    public static void setOnClick(View view, View.OnClickListener clickListener, boolean clickable) {
        view.setOnClickListener(clickListener);
        view.setClickable(clickable);
    }
}

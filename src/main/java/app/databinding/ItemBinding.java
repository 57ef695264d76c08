package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBinderMapperImpl;

/**
 * Base binding with no fields or variables of its own.
 */
public abstract class ItemBinding extends Z.w_2 {
    public ItemBinding(int localFieldCount, View view, Object bindingComponent) {
        super(localFieldCount, view, bindingComponent);
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        // The cast requires the layout to map to an ItemBinding, otherwise ClassCastException.
        return (ItemBinding) Z.w_2.l(inflater, 2131623993, null, false, null);
    }
}

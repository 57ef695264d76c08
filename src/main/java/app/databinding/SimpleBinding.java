package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

public abstract class SimpleBinding extends Z.w_2 {
    public SimpleBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }

    public static SimpleBinding inflate(LayoutInflater inflater) {
        // loads the shared binder mapper
        DataBinderMapperImpl mapper = Z.g.a;
        // The cast throws ClassCastException if the layout is bound to another binding class.
        return (SimpleBinding) Z.w_2.l(inflater, 2131624362, null, false, null);
    }
}

package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

/**
 * Unlike the other bindings here, the constructor passes its first argument through instead of
 * fixing it.
 */
public abstract class PlaceholderBinding extends Z.w_2 {
    public static final int DEFAULT_VALUE = 0;

    public PlaceholderBinding(int i, View view, Object obj) {
        super(i, view, obj);
    }

    public static PlaceholderBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = Z.g.a;
        return (PlaceholderBinding) Z.w_2.l(layoutInflater, 2131624243, null, false, null);
    }
}

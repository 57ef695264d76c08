/*
 * Abstract binding with no view fields. Its constructor hands its three arguments straight to the
 * base, and its inflate builds the placeholder layout without a parent.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import com.dravelio.glasses.R;

public abstract class PlaceholderBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE = 0;

    public PlaceholderBinding(int i, View view, Object obj) {
        super(i, view, obj);
    }

    /**
     * The returned root is detached, so the caller must attach it; the cast requires that layout
     * to produce this binding type.
     */
    public static PlaceholderBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (PlaceholderBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.placeholder_2, null, false, null);
    }
}

/*
 * Abstract binding base for the simple layout, with no variables or views of its own. inflate
 * inflates the layout unattached to any parent and casts the result to this type.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import com.dravelio.glasses.R;

public abstract class SimpleBinding2 extends ViewDataBinding {
    public SimpleBinding2(int i, View view, Object obj) {
        super(i, view, obj);
    }

    public static SimpleBinding2 inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (SimpleBinding2) ViewDataBinding.inflateInternal(layoutInflater, R.layout.simple, null, false, null);
    }
}

/*
 * Abstract data binding for the item layout, with no variables or view fields of its own. inflate
 * builds the concrete binding through ViewDataBinding.inflateInternal, with no parent and no
 * binding component.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBinderMapperImpl;
import com.dravelio.glasses.R;

public abstract class ItemBinding extends ViewDataBinding {
    public ItemBinding(int localFieldCount, View view, Object bindingComponent) {
        super(localFieldCount, view, bindingComponent);
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (ItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item, null, false, null);
    }
}

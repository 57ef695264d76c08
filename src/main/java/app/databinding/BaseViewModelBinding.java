/*
 * Abstract data-binding base for the base_view_model layout that carries one public
 * TranslationGuideHolder variable, with inflate returning whatever binding the runtime creates for
 * that layout.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import selbetix.TranslationGuideHolder;

public abstract class BaseViewModelBinding extends ViewDataBinding {
    public TranslationGuideHolder viewModel;

    public static BaseViewModelBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflates with no parent and without attaching; the cast throws ClassCastException if the
        // layout is bound to any other binding type.
        return (BaseViewModelBinding) ViewDataBinding.inflateInternal(inflater, R.layout.base_view_model, null, false, null);
    }

    public BaseViewModelBinding(int localFieldCount, View view, Object bindingComponent) {
        super(localFieldCount, view, bindingComponent);
    }
}

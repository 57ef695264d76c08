package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBinderMapperImpl;

import app.page.PageClickHandler;
import app.page.PageViewModel;

/**
 * Abstract base for the page layout. viewModel and clickHandler are plain public fields with no
 * change tracking here.
 */
public abstract class PageBinding extends ViewDataBinding {

    public PageViewModel viewModel;
    public PageClickHandler clickHandler;

    public PageBinding(int p0, @NonNull View p1, Object p2) {
        super(p0, p1, p2);
    }

    @NonNull
    public static PageBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Reading the mapper loads the data binding utility class before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast throws ClassCastException if the layout yields another binding type.
        return (PageBinding) ViewDataBinding.inflateInternal(layoutInflater, 2131624361, null, false, null);
    }
}

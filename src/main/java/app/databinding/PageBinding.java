package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import popup.PopupHolder;
import popup.PopupViewModel;

/**
 * Abstract base for the page layout. viewModel and popupHolder are plain public fields with no
 * change tracking here.
 */
public abstract class PageBinding extends ViewDataBinding {

    public PopupViewModel viewModel;
    public PopupHolder popupHolder;

    public PageBinding(int p0, @NonNull View p1, Object p2) {
        super(p0, p1, p2);
    }

    @NonNull
    public static PageBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Reading the mapper loads the data binding utility class before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast throws ClassCastException if the layout yields another binding type.
        return (PageBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.page, null, false, null);
    }
}

/*
 * Abstract binding base for the preview layout, holding two bindable variables, previewState and
 * viewModel, for subclasses to use. inflate builds the layout through inflateInternal with no
 * parent and no binding component, and casts the result to this type.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.preview.ui.PreviewActivity;
import preview.ui.live.PreviewHolder;

public abstract class PreviewBinding extends ViewDataBinding {
    public PreviewActivity.PreviewViewModel previewState;
    public PreviewHolder viewModel;

    /**
     * Passes the observer count and root view through unchanged.
     */
    public PreviewBinding(int i, View view, Object obj) {
        super(i, view, obj);
    }

    public static PreviewBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (PreviewBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.preview, null, false, null);
    }
}

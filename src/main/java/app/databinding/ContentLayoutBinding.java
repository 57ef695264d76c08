/*
 * Abstract binding for content_layout that exposes two bound values, toolbarBinding and
 * contentBinding, which subclasses fill in.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.dialog.ChoiceDialogHolder;
import app.dialog.TextStateViewModel;
import com.dravelio.glasses.R;

public abstract class ContentLayoutBinding extends ViewDataBinding {

    public ChoiceDialogHolder toolbarBinding;

    public TextStateViewModel contentBinding;

    public static ContentLayoutBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflates with no parent and no binding component, so the returned root is not attached;
        // the cast throws ClassCastException unless inflateInternal returns a ContentLayoutBinding
        // for this layout.
        return (ContentLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.content_layout, null, false, null);
    }

    public ContentLayoutBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }
}

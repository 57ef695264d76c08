/*
 * Declares a data-binding with one label text view and a public model field for a dialog holder.
 * inflate creates it through the shared ViewDataBinding inflation with no parent and no
 * attachment, then casts the result.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.dialog2.DialogHolder;
import com.dravelio.glasses.R;

public abstract class TextLayoutBinding extends ViewDataBinding {
    /**
     * The constructor does not set it, so it is null until a caller or subclass assigns it.
     */
    public DialogHolder model;

    public final TextView label;

    public TextLayoutBinding(DataBindingComponent bindingComponent, View view, TextView label) {
        // Passes 0 to the base constructor, as ContainerLayoutBinding does.
        super(0, view, bindingComponent);
        this.label = label;
    }

    public static TextLayoutBinding inflate(LayoutInflater inflater) {
        // Loads the binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (TextLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.text_layout, null, false, null);
    }
}

/*
 * Abstract data-binding holder for a layout with two image views, a divider view and two text
 * views. The constructor hands the root and binding component to the base class and keeps each
 * child view in a public final field for callers to use directly. Binding logic lives in a
 * subclass, and inflate obtains an instance through the base class inflation path.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

public abstract class EmptyStateBinding extends ViewDataBinding {
    public static final int ZERO;

    public final ImageView firstImageView;

    public final ImageView secondImageView;

    public final View dividerView;

    public final TextView firstTextView;

    public final TextView secondTextView;

    static {
        ZERO = 0;
    }

    public EmptyStateBinding(DataBindingComponent bindingComponent, View contentView, ImageView firstImageView,
            ImageView secondImageView, View dividerView, TextView firstTextView, TextView secondTextView) {
        // Passes 0 as the count of observable fields, so this binding registers no field-change
        // listeners of its own.
        super(0, contentView, bindingComponent);
        this.firstImageView = firstImageView;
        this.secondImageView = secondImageView;
        this.dividerView = dividerView;
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
    }

    public static EmptyStateBinding inflate(LayoutInflater inflater) {
        final DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflates layout_media_select_adapter with a null parent and attachToParent false, so the
        // caller must attach the returned root itself.
        final ViewDataBinding view = inflateInternal(inflater, com.dravelio.glasses.R.layout.layout_media_select_adapter, null, false, null);
        // The cast throws ClassCastException if the mapper yields a different binding type for
        // this layout.
        return (EmptyStateBinding) view;
    }
}

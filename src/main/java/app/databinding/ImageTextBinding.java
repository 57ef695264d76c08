/*
 * Declares the image-with-text card binding, which holds its icon ImageView and title TextView and
 * has no variables. inflate builds it from the image_text layout and casts the result, and
 * ImageTextBindingImpl supplies the bindings.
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
import com.dravelio.glasses.R;

public abstract class ImageTextBinding extends ViewDataBinding {
    public static final int flagNone = 0;
    public final ImageView icon;
    public final TextView titleText;
    public ImageTextBinding(DataBindingComponent component, View root_, ImageView icon, TextView titleText) {
        super(0, root_, component);
        this.icon = icon;
        this.titleText = titleText;
    }

    public static ImageTextBinding inflate(LayoutInflater inflater) {
        // reads the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (ImageTextBinding) ViewDataBinding.inflateInternal(inflater, R.layout.image_text, null, false, null);
    }
}

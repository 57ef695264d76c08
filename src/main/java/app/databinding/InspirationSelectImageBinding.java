/*
 * An abstract binding for the image selection screen that holds six views and two variables, a
 * callback and a view model, for subclasses to fill in. The constructor stores each view reference
 * as given and passes 3, the root and the binding component to the parent constructor. inflate
 * builds the screen from its layout resource and returns it as this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.media.inspiration.SelectImageActivityRef;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;

public abstract class InspirationSelectImageBinding extends ViewDataBinding {
    /**
     * callback holds the activity reference (variable 7), and viewModel the view model.
     */
    public SelectImageActivityRef callback;
    public InspirationSelectImageActivity.InspirationSelectImageViewModel viewModel;
    public final Button cancelButton;
    public final Button confirmButton;
    public final FrameLayout contentFrame;
    public final RecyclerView imageList;
    public final RecyclerView styleList;
    public final TextView titleText;

    public InspirationSelectImageBinding(DataBindingComponent component, View root, Button cancelButton, Button confirmButton, FrameLayout frameLayout, RecyclerView imageList, RecyclerView styleList, TextView titleText) {
        super(3, root, component);
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.contentFrame = frameLayout;
        this.imageList = imageList;
        this.styleList = styleList;
        this.titleText = titleText;
    }

    public static InspirationSelectImageBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // No parent view and no binding component are passed, and attach is false; the cast throws
        // ClassCastException if the layout yields a binding of another type.
        return (InspirationSelectImageBinding) ViewDataBinding.inflateInternal(inflater, R.layout.inspiration_select_image, null, false, null);
    }
}

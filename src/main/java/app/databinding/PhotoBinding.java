/*
 * Abstract data-binding base for the photo screen. It holds a back button, a zoomable PhotoView
 * and three text views. inflate uses ViewDataBinding.inflateInternal with no parent and no binding
 * component, and casts the result. All five view fields are final and set once by the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.github.chrisbanes.photoview.PhotoView;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

public abstract class PhotoBinding extends ViewDataBinding {

    @NonNull
    public final TextView detailText;

    @NonNull
    public final Button backButton;

    @NonNull
    public final PhotoView photoView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * The parameter order differs from the field declaration order: detail text comes last here
     * although it is declared first.
     */
    public PhotoBinding(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root,
            @NonNull Button backButton,
            @NonNull PhotoView photoView,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull TextView detailText
    ) {
        // The first superclass argument is 0, the same value the other constructors in this
        // package pass.
        super(0, root, bindingComponent);
        this.backButton = backButton;
        this.photoView = photoView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
    }

    @NonNull
    public static PhotoBinding inflate(@NonNull LayoutInflater inflater) {
        // Reads the shared mapper before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // With a null parent and attachToParent false, the caller must attach the returned root to
        // a hierarchy itself.
        return (PhotoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.photo, null, false, null);
    }
}

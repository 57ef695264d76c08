/*
 * Declares the data-binding for an image preview screen with a save button, a photo view and three
 * text views for title, description and page index. It also has public fields for an action
 * handler and a view model, which the constructor never sets. Instances come from inflate, which
 * uses the shared ViewDataBinding inflation and casts the result.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationPreviewActionHandler;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImagePreviewActivity.InspirationSelectImagePreviewViewModel;

public abstract class ImagePreviewBinding extends ViewDataBinding {

    /**
     * Like viewModel, this stays null until a caller or subclass assigns it, because only the
     * views come in through the constructor.
     */
    public InspirationPreviewActionHandler actionHandler;
    public InspirationSelectImagePreviewViewModel viewModel;

    public final Button saveButton;
    public final PhotoView photoView;
    public final TextView titleText;
    public final TextView descriptionText;
    public final TextView pageIndexText;

    public ImagePreviewBinding(DataBindingComponent component, View view, Button saveButton, PhotoView photoView, TextView titleText, TextView descriptionText, TextView pageIndexText) {
        // Passes 3 to the base constructor, where the bindings with one or two views pass 0.
        super(3, view, component);
        this.saveButton = saveButton;
        this.photoView = photoView;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.pageIndexText = pageIndexText;
    }

    public static ImagePreviewBinding inflate(LayoutInflater inflater) {
        // Loads the binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflates with no parent and no attachment, so the caller must add the root view to the
        // screen.
        return (ImagePreviewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.image_preview, null, false, null);
    }
}

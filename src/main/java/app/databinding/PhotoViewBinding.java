/*
 * Abstract data binding for the photo_view layout: it exposes the PhotoView passed in by a
 * subclass and a bindable activity reference. inflate builds the concrete binding through
 * inflateInternal with no parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import app.media.inspiration.ShowImageActivityRef;

import com.dravelio.glasses.R;
import com.github.chrisbanes.photoview.PhotoView;

public abstract class PhotoViewBinding extends ViewDataBinding {

    public final PhotoView photoView;

    public ShowImageActivityRef mainActivityRef;

    public PhotoViewBinding(DataBindingComponent _bindingComponent, View _root, PhotoView photoView) {
        // Zero local fields: no observable fields are registered by this binding.
        super(0, _root, _bindingComponent);
        this.photoView = photoView;
    }

    public static PhotoViewBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (PhotoViewBinding) inflateInternal(inflater, R.layout.photo_view, null, false, null);
    }
}

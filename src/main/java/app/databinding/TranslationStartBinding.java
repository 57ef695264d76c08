/*
 * Declares the base binding for the translation start layout. It holds a top view, four images, a
 * content layout and two text views, plus a TranslationStartHolder and a TranslationStartViewModel
 * variable. inflate goes through ViewDataBinding.inflateInternal with no parent and casts the
 * result to this type. Callers receive the concrete subclass the binding mapper picks for
 * translation_start.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationStartFragment;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationStartHolder;

/**
 * The view fields are final and set once by the constructor. startHolder and viewModel start
 * null and are assigned afterwards.
 */
public abstract class TranslationStartBinding extends ViewDataBinding {
    public TranslationStartHolder startHolder;
    public TranslationStartFragment.TranslationStartViewModel viewModel;
    /**
     * topView is typed as a plain View, so the layout may use any view class for it.
     */
    public final View topView;
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final ImageView thirdImage;
    public final ImageView fourthImage;
    public final LinearLayout contentLayout;
    public final TextView firstText;
    public final TextView secondText;

    public TranslationStartBinding(DataBindingComponent bindingComponent, View view, View topView, ImageView firstImage,
            ImageView secondImage, ImageView thirdImage, ImageView fourthImage, LinearLayout contentLayout,
            TextView firstText, TextView secondText) {
        super(4, view, bindingComponent);
        this.topView = topView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.fourthImage = fourthImage;
        this.contentLayout = contentLayout;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public static TranslationStartBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        // inflateInternal returns the finished binding; the cast throws ClassCastException if it
        // is not a TranslationStartBinding.
        return (TranslationStartBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.translation_start, null, false, null);
    }
}

/*
 * Abstract binding for the Lottie layout that exposes an overlay, two images, the animation view,
 * a divider and a label. inflate obtains the concrete instance through inflateInternal and casts
 * it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.airbnb.lottie.LottieAnimationView;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class LottieBinding extends ViewDataBinding {

    public static final int NONE = 0;
    public final View overlay;
    public final ImageView imageStart;
    public final ImageView imageEnd;
    public final LottieAnimationView animation;
    public final View divider;
    public final TextView label;

    /**
     * The parameters follow the field order: overlay, the start and end images, the animation
     * view, the divider, then the label. A subclass must pass the views in exactly this order.
     */
    public LottieBinding(DataBindingComponent bindingComponent, View view, View overlay, ImageView imageStart, ImageView imageEnd, LottieAnimationView animation, View divider, TextView label) {
        super(0, view, bindingComponent);
        this.overlay = overlay;
        this.imageStart = imageStart;
        this.imageEnd = imageEnd;
        this.animation = animation;
        this.divider = divider;
        this.label = label;
    }

    public static LottieBinding inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the data binding utilities are initialized.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated without a parent and unattached. The cast fails if inflateInternal returns some
        // other binding type for lottie_binding.
        return (LottieBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lottie_binding, null, false, null);
    }
}

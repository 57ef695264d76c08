/*
 * Declares the view references for the device-bind guide layout: two buttons, a container, a close
 * icon, a still image, a Lottie animation, a footer layout, a media3 PlayerView, a nested
 * PanelBinding used as a toolbar, and four text views. It also exposes two public callback fields,
 * a DeviceBindViewModel and a DeviceBindResultClickHandler, that start out null. Instances are
 * obtained through inflate, which builds the layout through the shared ViewDataBinding machinery.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBinderMapperImpl;
import androidx.media3.ui.PlayerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.DeviceBindActivity;
import com.dravelio.glasses.users.guide.DeviceBindResultClickHandler;

public abstract class DeviceBindGuideBinding extends ViewDataBinding {
    public final AppCompatImageView closeIcon;
    public final FrameLayout container;
    public final LottieAnimationView animationView;
    public final ImageView imageView;
    public final LinearLayout footerLayout;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final PanelBinding toolbarBinding;
    public final TextView descriptionView;
    public final TextView footerView;
    public final TextView skipView;
    public final TextView titleView;
    public final PlayerView videoView;

    public DeviceBindActivity.DeviceBindViewModel bindCallbacks;
    public DeviceBindResultClickHandler guideCallbacks;

    /**
     * Only stores the references passed in. The argument order differs from the field order:
     * buttons come first and the text views last, in title, description, footer, skip order.
     * Callers must pass views in exactly this sequence. The base gets 3 here, where the other
     * bindings in this package pass 0.
     */
    public DeviceBindGuideBinding(DataBindingComponent dataBindingComponent, View view, Button button, Button button2, FrameLayout frameLayout, AppCompatImageView appCompatImageView, ImageView imageView, LottieAnimationView lottieAnimationView, LinearLayout linearLayout, PlayerView playerView, PanelBinding panelBinding, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        super(3, view, dataBindingComponent);
        this.primaryButton = button;
        this.secondaryButton = button2;
        this.container = frameLayout;
        this.closeIcon = appCompatImageView;
        this.imageView = imageView;
        this.animationView = lottieAnimationView;
        this.footerLayout = linearLayout;
        this.videoView = playerView;
        this.toolbarBinding = panelBinding;
        this.titleView = textView;
        this.descriptionView = textView2;
        this.footerView = textView3;
        this.skipView = textView4;
    }

    /**
     * Inflates with no parent and without attaching, so the caller must add the returned root
     * itself; the cast requires the layout to produce this binding type, or a ClassCastException
     * is thrown.
     */
    public static DeviceBindGuideBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (DeviceBindGuideBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.device_bind_guide, null, false, null);
    }
}

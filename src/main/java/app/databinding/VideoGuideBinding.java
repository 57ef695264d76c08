/*
 * Base class for the data binding of the video_guide layout. It exposes the container, cover
 * image, player view and three text views. It also holds guideNavigator, which
 * GuideNavigationBinding sets through setVariable and reads on each click. The instance comes from
 * ViewDataBinding.inflateInternal with no parent.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.media3.ui.PlayerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.GuideOperatingStartHolder;

public abstract class VideoGuideBinding extends ViewDataBinding {
    public final FrameLayout container;
    public final ImageView cover;
    public GuideOperatingStartHolder guideNavigator;
    public final PlayerView player;
    public final TextView subtitleView;
    public final TextView titleView;
    public final TextView durationView;

    public static VideoGuideBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (VideoGuideBinding) ViewDataBinding.inflateInternal(inflater, R.layout.video_guide, null, false, null);
    }

    /**
     * Parameter order matters: frame, image, player, then title, subtitle and duration text.
     * GuideNavigationBinding passes its slots 3, 5, 4, 1, 2, 6 in this order.
     */
    public VideoGuideBinding(DataBindingComponent dataBindingComponent, View view, FrameLayout frameLayout, ImageView imageView, PlayerView playerView, TextView textView, TextView textView2, TextView textView3) {
        super(0, view, dataBindingComponent);
        this.container = frameLayout;
        this.cover = imageView;
        this.player = playerView;
        this.titleView = textView;
        this.subtitleView = textView2;
        this.durationView = textView3;
    }
}

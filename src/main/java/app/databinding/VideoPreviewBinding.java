/*
 * Abstract binding base for the video preview layout that exposes 23 views as final fields and
 * declares no observed fields. A subclass passes the views to the constructor in a fixed
 * positional order. inflate builds the layout through inflateInternal with no parent and no
 * component, and casts the result to this type.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public abstract class VideoPreviewBinding extends ViewDataBinding {
    public final MaterialButton actionButton;
    public final LottieAnimationView animationView;
    public final ImageView backgroundImage;
    public final FrameLayout bottomPanel;
    public final ImageView coverImage;
    public final TextView durationView;
    public final FrameLayout errorContainer;
    public final FrameLayout leftPanel;
    public final RecyclerView listView;
    public final LottieAnimationView loadingAnimation;
    public final View overlayView;
    public final FrameLayout rightPanel;
    public final ConstraintLayout rootLayout;
    /**
     * The fields are declared in a different order from the constructor parameters, so the
     * constructor body, not this list, defines the mapping.
     */
    public final SeekBar volumeBar;
    public final SeekBar progressBar;
    public final LinearLayout controlsLayout;
    public final TextureView videoView;
    public final TextView subtitleView;
    public final TextView timeView;
    public final TextView titleView;
    public final RecyclerView thumbnailList;
    public final TabLayout tabs;
    public final FrameLayout topPanel;

    /**
     * Of the two SeekBar arguments the first becomes progressBar and the second volumeBar. The two
     * LottieAnimationView, RecyclerView and four-TextView groups are likewise assigned by
     * position, so swapping arguments of the same type still compiles but binds the wrong view.
     */
    public VideoPreviewBinding(DataBindingComponent dataBindingComponent, View view, MaterialButton materialButton, ImageView imageView, ImageView imageView2, FrameLayout frameLayout, ConstraintLayout constraintLayout, FrameLayout frameLayout2, FrameLayout frameLayout3, FrameLayout frameLayout4, FrameLayout frameLayout5, LinearLayout linearLayout, LottieAnimationView lottieAnimationView, LottieAnimationView lottieAnimationView2, RecyclerView recyclerView, RecyclerView recyclerView2, SeekBar seekBar, SeekBar seekBar2, TabLayout tabLayout, TextureView textureView, TextView textView, TextView textView2, TextView textView3, TextView textView4, View view2) {
        // The 0 declares no observed fields.
        super(0, view, dataBindingComponent);
        this.actionButton = materialButton;
        this.backgroundImage = imageView;
        this.coverImage = imageView2;
        // errorContainer takes the first FrameLayout. The next four FrameLayouts become leftPanel,
        // rightPanel, topPanel and bottomPanel in that order.
        this.errorContainer = frameLayout;
        this.rootLayout = constraintLayout;
        this.leftPanel = frameLayout2;
        this.rightPanel = frameLayout3;
        this.topPanel = frameLayout4;
        this.bottomPanel = frameLayout5;
        this.controlsLayout = linearLayout;
        this.animationView = lottieAnimationView;
        this.loadingAnimation = lottieAnimationView2;
        this.listView = recyclerView;
        this.thumbnailList = recyclerView2;
        this.progressBar = seekBar;
        this.volumeBar = seekBar2;
        this.tabs = tabLayout;
        this.videoView = textureView;
        // The four TextViews map in order to titleView, timeView, durationView and subtitleView.
        this.titleView = textView;
        this.timeView = textView2;
        this.durationView = textView3;
        this.subtitleView = textView4;
        this.overlayView = view2;
    }

    public static VideoPreviewBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        // The null parent with false means the returned root is not attached. The cast expects the
        // layout's binding to be a VideoPreviewBinding.
        return (VideoPreviewBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.video_preview, null, false, null);
    }
}

/*
 * Declares the eighteen views of the zalvalix_base layout, among them panels, icons, a ScrollView,
 * a SeekBar and a HighlightTextView, plus two data variables: a PrompterVm and an AudioState. The
 * constructor stores each view in a final field, and inflate builds the layout with no parent and
 * no binding component.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.zalvalix.ui.widget.HighlightTextView;

import app.ui.decoration.AudioState;
import prompter.PrompterVm;

public abstract class ZalvalixBaseBinding extends ViewDataBinding {
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout leftPanel;
    public final LinearLayout rightPanel;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final LinearLayout controlsLayout;
    public final LottieAnimationView animationView;
    public final ScrollView scrollView;
    public final SeekBar seekBar;
    public final FrameLayout overlayLayout;
    public final TextView timeView;
    public final TextView durationView;
    public final TextView speedView;
    public final HighlightTextView highlightText;
    public final TextView countdownView;
    public final TextView statusView;
    public final TextView hintView;
    /**
     * These two are mutable and start as null; nothing in this class assigns them, so code that
     * uses them must allow for null until they are set.
     */
    public PrompterVm viewModel;
    public AudioState playbackState;

    public ZalvalixBaseBinding(DataBindingComponent _bindingComponent, View _root
            , TextView titleView, TextView subtitleView, LinearLayout leftPanel
            , LinearLayout rightPanel, ImageView leftIcon, ImageView rightIcon
            , LinearLayout controlsLayout, LottieAnimationView animationView, ScrollView scrollView
            , SeekBar seekBar, FrameLayout overlayLayout, TextView timeView, TextView durationView
            , TextView speedView, HighlightTextView highlightText, TextView countdownView
            , TextView statusView, TextView hintView) {
        // Passes 6 as the observable slot count, the same role the 4 plays in
        // StabilizeBaseBinding.
        super(6, _root, _bindingComponent);
        // Views are assigned in parameter order, so callers must pass them in exactly that order;
        // swapping two arguments of the same type, such as two TextViews, would still compile but
        // bind the wrong view.
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.controlsLayout = controlsLayout;
        this.animationView = animationView;
        this.scrollView = scrollView;
        this.seekBar = seekBar;
        this.overlayLayout = overlayLayout;
        this.timeView = timeView;
        this.durationView = durationView;
        this.speedView = speedView;
        this.highlightText = highlightText;
        this.countdownView = countdownView;
        this.statusView = statusView;
        this.hintView = hintView;
    }

    public static ZalvalixBaseBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The result is cast, so this call must yield a ZalvalixBaseBinding for this id, or a
        // ClassCastException is thrown here.
        return (ZalvalixBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.zalvalix_base, null, false, null);
    }

}

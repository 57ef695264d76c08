/*
 * Abstract data-binding holder for the activity_media_library screen. It holds two buttons, two
 * constraint panels, frames for content, the empty state and pages, a tab row, a loading
 * animation, two lists, a divider and a nested LinearRootBinding for the toolbar. The constructor
 * passes 0 observable fields to the base class and stores each reference in a final field. inflate
 * inflates the layout unattached and casts whatever the inflation path returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class MediaLibraryBinding extends ViewDataBinding {
    public final Button leftButton;

    public final Button rightButton;

    public final ConstraintLayout topPanel;

    public final ConstraintLayout bottomPanel;

    public final FrameLayout contentFrame;

    public final LinearLayout tabsContainer;

    public final LottieAnimationView loadingView;

    public final FrameLayout emptyFrame;

    public final RecyclerView firstList;

    public final RecyclerView secondList;

    public final TabLayout tabLayout;

    public final FrameLayout pageContainer;

    /**
     * A binding object rather than a view, so the toolbar's own views are reached through it.
     */
    public final LinearRootBinding toolbar;

    public final View footerDivider;

    /**
     * Argument order must match the field order: several parameters share a type (two Buttons, two
     * ConstraintLayouts, three FrameLayouts, two RecyclerViews), so a swapped argument still
     * compiles.
     */
    public MediaLibraryBinding(DataBindingComponent bindingComponent, View contentView,
            Button leftButton, Button rightButton, ConstraintLayout topPanel,
            ConstraintLayout bottomPanel, FrameLayout contentFrame, LinearLayout tabsContainer,
            LottieAnimationView loadingView, FrameLayout emptyFrame,
            RecyclerView firstList, RecyclerView secondList, TabLayout tabLayout,
            FrameLayout pageContainer, LinearRootBinding toolbar, View footerDivider) {
        super(0, contentView, bindingComponent);
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        this.contentFrame = contentFrame;
        this.tabsContainer = tabsContainer;
        this.loadingView = loadingView;
        this.emptyFrame = emptyFrame;
        this.firstList = firstList;
        this.secondList = secondList;
        this.tabLayout = tabLayout;
        this.pageContainer = pageContainer;
        this.toolbar = toolbar;
        this.footerDivider = footerDivider;
    }

    public static MediaLibraryBinding inflate(LayoutInflater inflater) {
        final DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Null parent and attachToParent false: the caller must attach the returned root.
        final ViewDataBinding view = inflateInternal(inflater, R.layout.activity_media_library, null, false, null);
        // Throws ClassCastException if the mapper yields another binding type for this layout.
        return (MediaLibraryBinding) view;
    }

}

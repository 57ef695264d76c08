/*
 * Abstract data binding for the home media screen. It exposes the layout's views as final fields
 * and carries the variables a concrete subclass binds: UI state, a mode switch listener, a media
 * adapter and two item delegates. The constructor passes 32 local field slots to the parent.
 * inflate builds the concrete binding for the home_media layout through the shared ViewDataBinding
 * inflation, with no parent.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBinderMapperImpl;
import androidx.media3.ui.PlayerView;

import app.ui.adapter.MediaAdapter;
import app.ui.adapter.PhotoItemDelegate;
import app.ui.adapter.ToggleItemDelegate;
import app.home.HomeFragment;
import app.home.ModeSwitchListener;

import com.dravelio.base.widget.WrapContentRecyclerView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.home.HomeDeviceFloatingImageView;

public abstract class HomeMediaBinding extends ViewDataBinding {
    /**
     * These variables are plain mutable fields, and nothing in this class reacts when one changes.
     */
    public HomeFragment.HomeUiState uiState;

    public ModeSwitchListener modeSwitchListener;

    public MediaAdapter mediaAdapter;

    public PhotoItemDelegate photoItemDelegate;

    public ToggleItemDelegate toggleItemDelegate;

    /**
     * The view fields are fixed for the life of the binding; the constructor stores them in order,
     * without null checks.
     */
    public final LinearLayout root;

    public final LinearLayout controlsLayout;

    public final HomeDeviceFloatingImageView floatingImage;

    public final PlayerView playerView;

    public final AppCompatImageView coverImage;

    public final WrapContentRecyclerView recyclerView;

    public final WrapContentRecyclerView secondRecyclerView;

    public final LinearLayout emptyLayout;

    public final WrapContentRecyclerView thirdRecyclerView;

    public final TextView titleText;

    public final LinearLayout bottomLayout;

    public HomeMediaBinding(DataBindingComponent bindingComponent, View view,
            LinearLayout root, LinearLayout controlsLayout,
            HomeDeviceFloatingImageView floatingImage, PlayerView playerView,
            AppCompatImageView coverImage, WrapContentRecyclerView recyclerView,
            WrapContentRecyclerView secondRecyclerView, LinearLayout emptyLayout,
            WrapContentRecyclerView thirdRecyclerView, TextView titleText,
            LinearLayout bottomLayout) {
        // 32 is the number of observable local fields the parent tracks for this binding.
        super(32, view, bindingComponent);
        this.root = root;
        this.controlsLayout = controlsLayout;
        this.floatingImage = floatingImage;
        this.playerView = playerView;
        this.coverImage = coverImage;
        this.recyclerView = recyclerView;
        this.secondRecyclerView = secondRecyclerView;
        this.emptyLayout = emptyLayout;
        this.thirdRecyclerView = thirdRecyclerView;
        this.titleText = titleText;
        this.bottomLayout = bottomLayout;
    }

    @NonNull
    public static HomeMediaBinding inflate(@NonNull LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Returns a root that is not attached; the cast needs the mapper to produce a
        // HomeMediaBinding subclass for this layout.
        return (HomeMediaBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_media, null, false, null);
    }
}

package com.dravelio.glasses.users.guide;

import android.util.SparseArray;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import app.databinding.GuideBinding2;
import app.observable.ObservableValue;
import app.ui.InsetsPaddingListener;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

/**
 * Explains why scanning needs the location permission. Grant finishes with RESULT_OK, skip with
 * RESULT_CANCELED; the scanning screen acts on the result.
 */
public class LocationPermissionGuideActivity extends LoaderBaseActivity {
    public static final int guideState = 0;

    public LocationPermissionViewModel viewModel;

    @Override
    public final void onPreCreate() {
        this.viewModel = this.taskQueue.getViewModel(this, LocationPermissionViewModel.class);
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec layoutSpec = new LayoutSpec(Integer.valueOf(R.layout.guide), this.viewModel);
        SparseArray params = layoutSpec.bindingParams;
        if (params.get(7) == null) {
            params.put(7, new LocationPermissionGuideHolder(this));
        }
        return layoutSpec;
    }

    @Override
    public final void onSetupContent() {
        // The page is laid out edge to edge; its root is padded by the system bars and cutout.
        View root = ((GuideBinding2) this.loaderManager).rootLayout;
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsPaddingListener(root.getPaddingLeft(),
                root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom(), 1));
    }

    /**
     * permissionState enables both buttons; the first click turns it off, so one choice is taken.
     */
    public static class LocationPermissionViewModel extends ActivityViewModel {
        public final ObservableValue permissionState = new ObservableValue(Boolean.TRUE);
    }
}

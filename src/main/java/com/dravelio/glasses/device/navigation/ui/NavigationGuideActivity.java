/*
 * Builds the loader configuration for the navigation guide screen. onPreCreate creates the
 * GuideView model, and getLoaderConfig pairs it with the layout in a LayoutSpec and binds a
 * NavigationGuideHolder for this activity. getLoaderConfig must run after onPreCreate, or the spec
 * receives a null view model.
 */
package com.dravelio.glasses.device.navigation.ui;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import android.util.SparseArray;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import app.navigation.callback.NavigationGuideHolder;

/**
 * Navigation guide screen.
 */
public class NavigationGuideActivity extends LoaderBaseActivity {

    @Override
    public final void onSetupContent() {
        // no-op
    }

    public GuideView guideView;

    @Override
    public final void onPreCreate() {
        // The same instance is handed to the LayoutSpec in getLoaderConfig.
        guideView = new GuideView();
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        // R.layout.action_button is the layout resource of this screen
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.action_button), guideView);
        // Built on every call; it is dropped when slot 7 already holds a value.
        NavigationGuideHolder holder = new NavigationGuideHolder(this);
        // Binding variable 7 is only set if not bound yet
        SparseArray bindingParams = spec.bindingParams;
        if (bindingParams.get(7) == null) {
            bindingParams.put(7, holder);
        }
        return spec;
    }

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    public static class GuideView extends ActivityViewModel {

    }
}

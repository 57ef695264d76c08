/*
 * Declares the location permission guide binding. It holds the grant and skip buttons, the root
 * layout, the view model whose permissionState drives the buttons, and the click handler whose
 * activity they finish. GuideBindingImpl fills the views from its mapped bindings array and sets
 * the two references through setVariable ids 36 and 7.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.LocationPermissionGuideActivity.LocationPermissionViewModel;
import com.dravelio.glasses.users.guide.LocationPermissionGuideHolder;

public abstract class GuideBinding2 extends ViewDataBinding {
    public final Button grantButton;
    public final Button skipButton;
    public final LinearLayout rootLayout;
    public LocationPermissionViewModel viewModel;
    public LocationPermissionGuideHolder clickHandler;
    public GuideBinding2(DataBindingComponent component, View root_, Button grantButton, Button skipButton, LinearLayout rootLayout) {
        super(1, root_, component);
        this.grantButton = grantButton;
        this.skipButton = skipButton;
        this.rootLayout = rootLayout;
    }

    public static GuideBinding2 inflate(LayoutInflater inflater) {
        // reads the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (GuideBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.guide, null, false, null);
    }
}

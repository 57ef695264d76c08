/*
 * Declares the firmware update screen binding. It holds the container layout, the included header
 * bar binding and two assignable references, an update handler and the upgrade view model. inflate
 * builds the binding from the firmware_update layout and casts the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment.UpgradeViewModel;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateRef;

public abstract class FirmwareUpdateBinding extends ViewDataBinding {
    /**
     * This field and viewModel start null and are public and non-final, because no setter is
     * declared here.
     */
    public FirmwareUpdateRef updateHandler;
    public UpgradeViewModel viewModel;
    public final LinearLayout container;
    public final PanelBinding headerBar;
    public FirmwareUpdateBinding(DataBindingComponent component, View root_, LinearLayout container, PanelBinding headerBar) {
        super(9, root_, component);
        this.container = container;
        this.headerBar = headerBar;
    }

    public static FirmwareUpdateBinding inflate(LayoutInflater inflater) {
        // reads the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (FirmwareUpdateBinding) ViewDataBinding.inflateInternal(inflater, R.layout.firmware_update, null, false, null);
    }
}

/*
 * Declares the firmware reset screen binding. It holds the included toolbar binding, the title
 * TextView and the view model that FirmwareResetBindingImpl reads in executeBindings. inflate
 * builds the binding from the firmware_reset layout and casts the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareResetFragment.FirmwareResetViewModel;

public abstract class FirmwareResetBinding extends ViewDataBinding {
    public final PanelBinding toolbar;
    public final TextView titleText;
    /**
     * Assigned by the implementation's setVariable for id 36. While it is null, executeBindings
     * leaves the title text null.
     */
    public FirmwareResetViewModel viewModel;
    public FirmwareResetBinding(DataBindingComponent component, View root_, PanelBinding toolbar, TextView titleText) {
        super(1, root_, component);
        this.toolbar = toolbar;
        this.titleText = titleText;
    }

    public static FirmwareResetBinding inflate(LayoutInflater inflater) {
        // reads the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (FirmwareResetBinding) ViewDataBinding.inflateInternal(inflater, R.layout.firmware_reset, null, false, null);
    }
}

/*
 * Declares the firmware screen's binding. It holds the upgrade and check rows, a divider and an
 * included PanelBinding, plus public fields for a click handler and a view model. inflate builds
 * it from the firmware layout through the shared ViewDataBinding inflation path.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareFragment;

import app.binding3.DataBindingUtil;
import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import app.firmware.update.FragmentHolder;

public abstract class FirmwareBinding extends ViewDataBinding {
    public final RelativeLayout checkLayout;
    public final View divider;
    public final PanelBinding includedLayout;
    public final RelativeLayout upgradeLayout;
    public FirmwareFragment.FirmwareViewModel mClickHandler;
    public FragmentHolder mViewModel;

    public FirmwareBinding(DataBindingComponent bindingComponent, View root
        , RelativeLayout upgradeLayout
        , RelativeLayout checkLayout
        , PanelBinding includedLayout
        , View divider) {
        // 2 is passed in the position that LiveConnectBinding names localFieldCount, declaring two
        // observable fields to the superclass.
        super(2, root, bindingComponent);
        this.upgradeLayout = upgradeLayout;
        this.checkLayout = checkLayout;
        this.includedLayout = includedLayout;
        this.divider = divider;
    }

    public static FirmwareBinding inflate(LayoutInflater inflater) {
        // touches the shared mapper so it is initialised before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // With no parent and attachToParent false, the returned root is detached; the caller must
        // add it to a view hierarchy.
        return (FirmwareBinding) ViewDataBinding.inflateInternal(inflater, R.layout.firmware, null, false, null);
    }
}

/*
 * Abstract binding for the firmware info layout that holds one included panel binding and a
 * handler, and passes eight observed local field slots to the base. inflate builds it from
 * R.layout.firmware_info with no parent and no binding component, then casts the result, so the
 * layout must map to a subclass of this type.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareInfoFragment;

public abstract class FirmwareInfoBinding extends ViewDataBinding {
    public final PanelBinding sharedBinding;
    public FirmwareInfoFragment.FirmwareInfoViewModel handler;

    public FirmwareInfoBinding(DataBindingComponent bindingComponent, View root
            , PanelBinding sharedBinding
    ) {
        super(8, root, bindingComponent);
        this.sharedBinding= sharedBinding;
    }

    public static FirmwareInfoBinding inflate(LayoutInflater inflater) {
        // loads the shared binder mapper
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (FirmwareInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.firmware_info, null, false, null);
    }
}

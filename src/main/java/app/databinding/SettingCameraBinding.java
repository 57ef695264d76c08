/*
 * Abstract base binding for R.layout.setting_camera that holds a SwitchCompat, the binding of an
 * included panel and two variables, with an inflate helper.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.SettingCameraActivity;
import com.dravelio.glasses.home.setting.SettingCameraHelper;

public abstract class SettingCameraBinding extends ViewDataBinding {

    public final SwitchCompat switchEnabled;
    public final PanelBinding includedLayout;
    public SettingCameraHelper viewModel;
    public SettingCameraActivity.CameraSettingsViewModel state;

    /**
     * Fixes the observable slot count at 9 for every subclass and stores the switch and panel
     * binding that the subclass hands in.
     */
    public SettingCameraBinding(DataBindingComponent bindingComponent, View root, SwitchCompat switchEnabled, PanelBinding includedLayout) {
        super(9, root, bindingComponent);
        this.switchEnabled = switchEnabled;
        this.includedLayout = includedLayout;
    }
    public static SettingCameraBinding inflate( LayoutInflater inflater ) {
        // reads the default mapper; the value itself is unused
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflates with no parent, without attaching and with a null component; the result is
        // cast, so a different binding class would throw ClassCastException.
        return (SettingCameraBinding) ViewDataBinding.inflateInternal(inflater, R.layout.setting_camera, null, false, null);
    }


}

/*
 * Declares the settings screen binding with four public variables, two pickers and two option
 * fields, which stay null until a caller assigns them; inflate has the data-binding runtime
 * inflate the layout with no parent and unattached, then casts the result.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.debug.actions.FragmentActionListener;
import app.debug.actions.SettingFragment;
import app.ui.settings.CameraDurationAdapter;
import com.dravelio.glasses.R;

public abstract class SettingsBinding2 extends ViewDataBinding {


    public FragmentActionListener secondaryOption;
    public CameraDurationAdapter primaryPicker;
    public CameraDurationAdapter secondaryPicker;
    public SettingFragment.SettingState primaryOption;


    public SettingsBinding2(int _localFieldCount, View _root, Object _bindingComponent) {
        super(_localFieldCount, _root, _bindingComponent);
    }

    public static SettingsBinding2 inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (SettingsBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.settings_2, null, false, null);
    }
}

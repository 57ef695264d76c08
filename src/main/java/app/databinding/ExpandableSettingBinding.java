/*
 * Holds the checked, enabled and click-handler variables for the layout_disconnect_bt_info layout
 * and leaves their setters abstract. ExpandableSectionBinding implements those setters by storing
 * the value and requesting a rebind, and inflate builds a detached instance through
 * inflateInternal.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import obdavik.BtConnectionPromptListener;

public abstract class ExpandableSettingBinding extends ViewDataBinding {
    public boolean checked;
    public BtConnectionPromptListener clickHandler;
    public boolean enabled;

    public abstract void setChecked(boolean z);

    public abstract void setClickHandler(BtConnectionPromptListener btConnectionPromptListener);

    public abstract void setEnabled(boolean z);

    public static ExpandableSettingBinding inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the binding utility class is initialised.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (ExpandableSettingBinding) inflateInternal(inflater, R.layout.layout_disconnect_bt_info, null, false, null);
    }

    /**
     * Forwards its arguments unchanged; ExpandableSectionBinding passes 0 and a null third
     * argument.
     */
    public ExpandableSettingBinding(int i, View root, Object obj) {
        super(i, root, obj);
    }
}

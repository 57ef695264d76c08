package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import obdavik.BtConnectionPromptListener;

/**
 * Holds checked, enabled and the click handler; subclasses store each value and mark their own
 * dirty bit in these setters.
 */
public abstract class ExpandableSettingBinding extends Z.w_2 {
    public boolean checked;
    public BtConnectionPromptListener clickHandler;
    public boolean enabled;

    public abstract void setChecked(boolean z);

    public abstract void setClickHandler(BtConnectionPromptListener btConnectionPromptListener);

    public abstract void setEnabled(boolean z);

    public static ExpandableSettingBinding inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the binding utility class is initialised.
        DataBinderMapperImpl mapper = Z.g.a;
        // Inflated with no parent and not attached.
        return (ExpandableSettingBinding) l(inflater, 2131624250, null, false, null);
    }

    public ExpandableSettingBinding(int i, View root, Object obj) {
        super(i, root, obj);
    }
}

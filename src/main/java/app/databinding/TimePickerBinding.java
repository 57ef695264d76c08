/*
 * Abstract binding base for the time picker layout. It holds an icon, a container, two wheel
 * pickers and a label. The constructor stores the given views in fields and declares no observed
 * fields. inflate inflates the layout unattached to any parent.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.base.widget.wheelpicker.WheelPicker;
import com.dravelio.glasses.R;

public abstract class TimePickerBinding extends ViewDataBinding {
    public final WheelPicker hourPicker;
    public final ImageView iconView;
    public final TextView labelView;
    public final WheelPicker minutePicker;
    public final LinearLayout pickerContainer;

    /**
     * The first WheelPicker argument becomes hourPicker and the second minutePicker, so subclasses
     * must pass them in that order.
     */
    public TimePickerBinding(DataBindingComponent dataBindingComponent, View view, ImageView imageView, LinearLayout linearLayout, WheelPicker wheelPicker, WheelPicker wheelPicker2, TextView textView) {
        // The 0 declares no observed fields for this binding.
        super(0, view, dataBindingComponent);
        this.iconView = imageView;
        this.pickerContainer = linearLayout;
        this.hourPicker = wheelPicker;
        this.minutePicker = wheelPicker2;
        this.labelView = textView;
    }

    public static TimePickerBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (TimePickerBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.time_picker, null, false, null);
    }
}

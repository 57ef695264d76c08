/*
 * Concrete binding for the time picker layout that declares no variables or observed fields.
 * viewIdMap ties five view ids to slots 1 to 5. The constructor forwards the views unchanged to
 * TimePickerBinding. The remaining methods only track one pending bit, so views are reached
 * through the inherited fields.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.base.widget.wheelpicker.WheelPicker;
import com.dravelio.glasses.R;

public class WheelPickerBinding extends TimePickerBinding {
    /**
     * Static and shared by all instances. It maps a view id to its slot in the mapped view array.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    public long mDirtyFlags;

    static {
        viewIdMap.put(R.id.wheel_picker_view1, 1);
        viewIdMap.put(R.id.wheel_picker_view2, 2);
        viewIdMap.put(R.id.wheel_picker_view3, 3);
        viewIdMap.put(R.id.wheel_picker_view4, 4);
        viewIdMap.put(R.id.wheel_picker_view5, 5);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing the bit is the whole pass, because nothing is bound.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 1 marks one pending pass, and requestRebind schedules it.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        // No field is observed, so this never asks for a rebind.
        return false;
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Accepts any variable id without storing it.
        return true;
    }

    public WheelPickerBinding(DataBindingComponent dataBindingComponent, View view, ImageView imageView, LinearLayout linearLayout, WheelPicker wheelPicker, WheelPicker wheelPicker2, TextView textView) {
        // The argument order must match TimePickerBinding, where the first WheelPicker becomes
        // hourPicker.
        super(dataBindingComponent, view, imageView, linearLayout, wheelPicker, wheelPicker2, textView);
    }
}

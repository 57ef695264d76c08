/*
 * Abstract data binding for a layout with three text views; GuideScanBinding uses it as a dialog's
 * content and wires a click handler to each text.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class ThreeTextBinding2 extends ViewDataBinding {

    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;

    public ThreeTextBinding2(DataBindingComponent bindingComponent, View rootView, TextView firstText,
                             TextView secondText, TextView thirdText) {
        // No observable fields are tracked, so the count passed up is 0.
        super(0, rootView, bindingComponent);
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @NonNull
    public static ThreeTextBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Reading the mapper makes sure it is initialised before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated without a parent and not attached, so the caller must place the root itself.
        // The concrete type comes from the data binding mapper for this layout.
        return (ThreeTextBinding2) ViewDataBinding.inflateInternal(
                inflater, R.layout.three_text_2, null, false, null);
    }
}

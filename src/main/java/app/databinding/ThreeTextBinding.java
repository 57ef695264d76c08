/*
 * Abstract binding for a layout holding three text views, stored as final fields. It declares no
 * variables or setters. inflate builds it from R.layout.three_text without a parent and casts the
 * result.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import com.dravelio.glasses.R;

public abstract class ThreeTextBinding extends ViewDataBinding {

    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;

    public ThreeTextBinding(DataBindingComponent bindingComponent, View root, TextView firstText, TextView secondText, TextView thirdText) {
        // Passes a local field count of 0, so the base class tracks no local fields.
        super(0, root, bindingComponent);
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    public static ThreeTextBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Throws ClassCastException if the binding made for this layout is not a ThreeTextBinding.
        return (ThreeTextBinding) ViewDataBinding.inflateInternal(inflater, R.layout.three_text, null, false, null);
    }

}

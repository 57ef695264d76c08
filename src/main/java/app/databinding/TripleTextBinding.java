/*
 * Abstract data binding that holds three text views. Its inflate method produces the concrete
 * binding for the triple_text layout.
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

public abstract class TripleTextBinding extends ViewDataBinding {

    public final TextView firstText;


    public final TextView secondText;


    public final TextView thirdText;

    public TripleTextBinding(DataBindingComponent bindingComponent, View root, TextView firstText, TextView secondText, TextView thirdText) {
        // The 0 is the number of observed local fields, so this binding registers none.
        super(0, root, bindingComponent);
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    public static TripleTextBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated with no parent and not attached, so the caller places the root. The cast
        // requires the triple_text layout to map to a TripleTextBinding subclass.
        return (TripleTextBinding) ViewDataBinding.inflateInternal(inflater, R.layout.triple_text, null, false, null);
    }
}

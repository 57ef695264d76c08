/*
 * Abstract data binding for the guide_2 layout with two bindable guide-step fields. inflate
 * creates the concrete binding through inflateInternal with no parent and no binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.DialogHolder;
import com.dravelio.glasses.users.guide.GuideBaseViewModel;

public abstract class GuideBinding extends ViewDataBinding {

    public GuideBaseViewModel guideStepOne;

    public DialogHolder guideStepTwo;

    public static GuideBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (GuideBinding) inflateInternal(inflater, R.layout.guide_2, null, false, null);
    }

    /**
     * The local field count is passed through unchanged to the base binding.
     */
    public GuideBinding(int _localFieldCount, View _root, Object _bindingComponent) {
        super(_localFieldCount, _root, _bindingComponent);
    }

}

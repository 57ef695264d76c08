/*
 * Abstract binding for the item_2 layout with a public DialogPresenter slot named model. Its
 * constructor passes its arguments straight to ViewDataBinding, and inflate builds it with no
 * parent and without attaching.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.dialog2.DialogPresenter;
import com.dravelio.glasses.R;

public abstract class ItemBinding2 extends ViewDataBinding {
    public DialogPresenter model;

    public ItemBinding2(int i, View view, Object obj) {
        super(i, view, obj);
    }

    public static ItemBinding2 inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (ItemBinding2) ViewDataBinding.inflateInternal(layoutInflater, R.layout.item_2, null, false, null);
    }

}

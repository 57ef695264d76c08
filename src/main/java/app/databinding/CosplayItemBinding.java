/*
 * Declares the data-binding variables for a cosplay list item: the item bean, the theme view
 * model, its position and whether it is selected. Each is set through an abstract setter that a
 * concrete subclass implements.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;
import cosplay.CosplayTheme;
import com.dravelio.glasses.home.ai.data.bean.CosplayItemBean;

public abstract class CosplayItemBinding extends ViewDataBinding {

    public CosplayItemBean cosplayItem;
    public CosplayTheme viewModel;
    public int position;
    public Boolean selected;



    public abstract void setCosplayItem(CosplayItemBean cosplayItem);

    public abstract void setViewModel(CosplayTheme viewModel);

    public abstract void setPosition(int position);

    public abstract void setSelected(Boolean selected);



    public static CosplayItemBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflates cosplay_item with no parent and no binding component. The cast succeeds only if
        // the binding created for that layout extends this class.
        return (CosplayItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.cosplay_item, null, false, null);
    }




    public CosplayItemBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }

    public static final int NO_ID = 0;

}

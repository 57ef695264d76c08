/*
 * Abstract binding for the translation list layout that exposes the RecyclerView. It holds three
 * mutable references, typed as a translation listener view model, an item type provider and a
 * fragment holder. inflate obtains the concrete instance through inflateInternal.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationFragment;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.translation.adapter.TranslationItemTypeProvider;
import selbetix.TranslationFragmentHolder;
import com.dravelio.glasses.R;

public abstract class TranslationListBinding extends ViewDataBinding {

    /**
     * Like audioViewModel and textViewModel, this field is not set by the constructor and stays
     * null until assigned.
     */
    public TranslationFragment.TranslationFragmentViewModel listener;
    public final RecyclerView list;
    public TranslationItemTypeProvider audioViewModel;
    public TranslationFragmentHolder textViewModel;

    public TranslationListBinding(DataBindingComponent bindingComponent, View view, RecyclerView list) {
        // Passes 2 as the first base argument, where the other bindings in this package pass 0.
        super(2, view, bindingComponent);
        this.list = list;
    }

    public static TranslationListBinding inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the data binding utilities are initialized.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated without a parent and unattached. The cast fails if inflateInternal returns some
        // other binding type for translation_list.
        return (TranslationListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.translation_list, null, false, null);
    }
}

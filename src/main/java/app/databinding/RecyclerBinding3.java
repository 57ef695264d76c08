/*
 * Abstract data binding that exposes one RecyclerView. Its inflate method produces the concrete
 * binding for the recycler_3 layout.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;
import com.dravelio.glasses.R;

public abstract class RecyclerBinding3 extends ViewDataBinding {
    public final RecyclerView recyclerView;

    public RecyclerBinding3(DataBindingComponent bindingComponent, View root, RecyclerView recyclerView) {
        // Two observed fields: TranslationItemBinding registers the source and target language
        // texts (local fields 0 and 1).
        super(2, root, bindingComponent);
        this.recyclerView = recyclerView;
    }

    public static RecyclerBinding3 inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated with no parent and not attached, so the caller places the root. The cast
        // requires that layout to map to a RecyclerBinding3 subclass.
        return (RecyclerBinding3) ViewDataBinding.inflateInternal(inflater, R.layout.recycler_3, null, false, null);
    }
}

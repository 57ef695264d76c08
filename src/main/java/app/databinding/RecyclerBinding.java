/*
 * Declares the list screen binding, which holds a WrapContentRecyclerView and the included header
 * bar binding and has no variables of its own. inflate builds it from the recycler layout and
 * casts the result, and RecyclerBindingImpl supplies the behaviour.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.base.widget.WrapContentRecyclerView;
import com.dravelio.glasses.R;

public abstract class RecyclerBinding extends ViewDataBinding {
    public final WrapContentRecyclerView list;
    public final PanelBinding headerBar;
    public RecyclerBinding(DataBindingComponent component, View root_, WrapContentRecyclerView list, PanelBinding headerBar) {
        super(0, root_, component);
        this.list = list;
        this.headerBar = headerBar;
    }

    public static RecyclerBinding inflate(LayoutInflater inflater) {
        // reads the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (RecyclerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.recycler, null, false, null);
    }
}

/*
 * Holds the views of a header-plus-list layout: a WrapContentRecyclerView, a nested PanelBinding
 * used as the toolbar, and title and subtitle text views. It binds no variables, and inflate
 * builds the layout unattached.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.base.widget.WrapContentRecyclerView;
import com.dravelio.glasses.R;

public abstract class RecyclerHeaderBinding extends ViewDataBinding {
    public final TextView subtitleView;
    public final PanelBinding toolbar;
    public final TextView titleView;
    public final WrapContentRecyclerView recyclerView;

    /**
     * Order matters: the list comes first, then the panel, then the title and subtitle text views.
     */
    public RecyclerHeaderBinding(DataBindingComponent dataBindingComponent, View view, WrapContentRecyclerView wrapContentRecyclerView, PanelBinding panelBinding, TextView textView, TextView textView2) {
        super(0, view, dataBindingComponent);
        this.recyclerView = wrapContentRecyclerView;
        this.toolbar = panelBinding;
        this.titleView = textView;
        this.subtitleView = textView2;
    }

    public static RecyclerHeaderBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (RecyclerHeaderBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.recycler_header, null, false, null);
    }
}

package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.base.widget.WrapContentRecyclerView;

/**
 * Holds the header list views; toolbar is a nested binding, not a view.
 */
public abstract class RecyclerHeaderBinding extends Z.w_2 {
    public final TextView subtitleView;
    public final PanelBinding toolbar;
    public final TextView titleView;
    public final WrapContentRecyclerView recyclerView;

    /**
     * title comes before subtitle; both are TextView, so swapping them compiles but binds the
     * wrong view.
     */
    public RecyclerHeaderBinding(Z.f_2 dataBindingComponent, View view, WrapContentRecyclerView wrapContentRecyclerView, PanelBinding panelBinding, TextView textView, TextView textView2) {
        super(0, view, dataBindingComponent);
        this.recyclerView = wrapContentRecyclerView;
        this.toolbar = panelBinding;
        this.titleView = textView;
        this.subtitleView = textView2;
    }

    public static RecyclerHeaderBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = Z.g.a;
        return (RecyclerHeaderBinding) Z.w_2.l(layoutInflater, 2131624176, null, false, null);
    }
}

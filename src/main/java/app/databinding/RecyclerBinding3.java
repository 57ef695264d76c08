package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

/**
 * abstract base for a layout whose only kept view is a RecyclerView
 */
public abstract class RecyclerBinding3 extends Z.w_2 {
    public final RecyclerView recyclerView;

    public RecyclerBinding3(Z.f_2 bindingComponent, View root, RecyclerView recyclerView) {
        super(0, root, bindingComponent);
        this.recyclerView = recyclerView;
    }

    public static RecyclerBinding3 inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        // the cast fails with ClassCastException if the layout is bound to another class
        return (RecyclerBinding3) Z.w_2.l(inflater, 2131624254, null, false, null);
    }
}

package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.ui.items.ItemAdapter;
import app.ui.items.ModelWrapper;

public abstract class ListItemTitleBinding extends Z.w_2 {
    public final TextView titleView;

    public ItemAdapter adapter;

    public ModelWrapper dialog;

    public ListItemTitleBinding(Z.f_2 dataBindingComponent, View view, TextView textView) {
        super(0, view, dataBindingComponent);
        this.titleView = textView;
    }

    public static ListItemTitleBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = Z.g.a;
        return (ListItemTitleBinding) Z.w_2.l(layoutInflater, 2131624135, null, false, null);
    }
}

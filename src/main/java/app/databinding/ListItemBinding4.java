package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import dialogue.DialogueGuideFragmentHolder;

public abstract class ListItemBinding4 extends Z.w_2 {

    /**
     * The constructor leaves data null. Callers assign it after inflate.
     */
    public DialogueGuideFragmentHolder data;

    public static ListItemBinding4 inflate(LayoutInflater inflater) {
        // Loads the binder mapper before inflating
        DataBinderMapperImpl mapper = Z.g.a;
        // The cast throws ClassCastException if the binding returned for this layout is of another
        // type.
        return (ListItemBinding4) Z.w_2.l(inflater, 2131624160, null, false, null);
    }

    public ListItemBinding4(int i, View view, Object component) {
        super(i, view, component);
    }
}

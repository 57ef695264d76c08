package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.dialog2.DialogHolder;

public abstract class TextLayoutBinding extends Z.w_2 {
    /**
     * The constructor leaves model null. Callers assign it after inflate.
     */
    public DialogHolder model;

    public final TextView label;

    public TextLayoutBinding(Z.f_2 bindingComponent, View view, TextView label) {
        super(0, view, bindingComponent);
        this.label = label;
    }

    public static TextLayoutBinding inflate(LayoutInflater inflater) {
        // Loads the binder mapper before inflating
        DataBinderMapperImpl mapper = Z.g.a;
        // The cast throws ClassCastException if the binding returned for this layout is of another
        // type.
        return (TextLayoutBinding) Z.w_2.l(inflater, 2131624113, null, false, null);
    }
}

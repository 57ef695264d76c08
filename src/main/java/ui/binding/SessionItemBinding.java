package ui.binding;

import Z.f_2;
import Z.g;
import Z.w_2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBinderMapperImpl;

/**
 * Row binding with five text views. They are set once in the constructor and never reassigned.
 */
public abstract class SessionItemBinding extends w_2 {

    @NonNull
    public final TextView textFifth;

    @NonNull
    public final TextView textFirst;

    @NonNull
    public final TextView textFourth;

    @NonNull
    public final TextView textSecond;

    @NonNull
    public final TextView textThird;

    public SessionItemBinding(f_2 component, View view, TextView textFirst, TextView textSecond, TextView textThird, TextView textFourth, TextView textFifth) {
        super(0, view, component);
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.textThird = textThird;
        this.textFourth = textFourth;
        this.textFifth = textFifth;
    }

    @NonNull
    public static SessionItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Reading the mapper makes sure the data binding setup is initialised.
        DataBinderMapperImpl mapper = g.a;
        // Inflates with no parent and without attaching, so the caller decides where the row view
        // goes.
        return (SessionItemBinding) w_2.l(layoutInflater, 2131624348, null, false, null);
    }
}

package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.dialog2.DialogPresenter;

/**
 * Its only variable, model, is a plain public field; the int argument goes to the base unchanged.
 */
public abstract class ItemBinding2 extends Z.w_2 {
    public DialogPresenter model;

    public ItemBinding2(int i, View view, Object obj) {
        super(i, view, obj);
    }

    public static ItemBinding2 inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = Z.g.a;
        return (ItemBinding2) Z.w_2.l(layoutInflater, 2131624112, null, false, null);
    }

}

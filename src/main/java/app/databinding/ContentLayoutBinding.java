package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.dialog.ChoiceDialogHolder;
import app.dialog.TextStateViewModel;

public abstract class ContentLayoutBinding extends Z.w_2 {

    public ChoiceDialogHolder toolbarBinding;

    public TextStateViewModel contentBinding;

    public static ContentLayoutBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        // Inflated without a parent, so the caller has to attach the root view itself.
        return (ContentLayoutBinding) Z.w_2.l(inflater, 2131624131, null, false, null);
    }

    public ContentLayoutBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }
}

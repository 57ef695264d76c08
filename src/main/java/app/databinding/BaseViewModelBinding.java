package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import selbetix.TranslationGuideHolder;

public abstract class BaseViewModelBinding extends Z.w_2 {
    public TranslationGuideHolder viewModel;

    public static BaseViewModelBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        // The cast throws ClassCastException if the layout is bound to any other binding type.
        return (BaseViewModelBinding) Z.w_2.l(inflater, 2131624182, null, false, null);
    }

    public BaseViewModelBinding(int localFieldCount, View view, Object bindingComponent) {
        super(localFieldCount, view, bindingComponent);
    }
}

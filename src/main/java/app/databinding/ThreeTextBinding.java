package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

public abstract class ThreeTextBinding extends Z.w_2 {

    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;

    public ThreeTextBinding(Z.f_2 bindingComponent, View root, TextView firstText, TextView secondText, TextView thirdText) {
        super(0, root, bindingComponent);
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    public static ThreeTextBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        // Returned unattached because no parent is given. The cast fails if the layout's binding
        // is not a ThreeTextBinding.
        return (ThreeTextBinding) Z.w_2.l(inflater, 2131624116, null, false, null);
    }

}

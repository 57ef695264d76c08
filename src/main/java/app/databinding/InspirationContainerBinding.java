/*
 * Abstract binding for the inspiration container layout, holding that layout's fragment container
 * and title text view as final fields fixed in the constructor; inflate builds it from
 * R.layout.inspiration_container.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.fragment.app.FragmentContainerView;
import com.dravelio.glasses.R;

public abstract class InspirationContainerBinding extends ViewDataBinding {
    public final FragmentContainerView fragmentContainer;
    public final TextView titleView;

    public InspirationContainerBinding(DataBindingComponent dataBindingComponent, View view, FragmentContainerView fragmentContainerView, TextView textView) {
        super(0, view, dataBindingComponent);
        this.fragmentContainer = fragmentContainerView;
        this.titleView = textView;
    }

    /**
     * Passes no parent and false for attaching, so the caller adds the returned binding's root to
     * a view group.
     */
    public static InspirationContainerBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (InspirationContainerBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.inspiration_container, null, false, null);
    }
}

/*
 * Abstract binding for the main screen layout. It holds the ViewPager2 and three bindable
 * references, and inflate creates the binding from R.layout.main.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.main.MainPagerAdapter;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.MainActivityRef;
import com.dravelio.glasses.R;

public abstract class MainBinding extends ViewDataBinding {
    public final ViewPager2 viewPager;
    public MainActivityRef appViewModel;
    public MainPagerAdapter dataModel;
    public MainActivity.MainViewModel activityHandler;

    public MainBinding(DataBindingComponent bindingComponent, View root, ViewPager2 viewPager) {
        super(3, root, bindingComponent);
        this.viewPager = viewPager;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // static read of the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated with no parent, not attached and with no binding component. The result is cast
        // to MainBinding, so the layout must map to a subclass of it.
        return (MainBinding) ViewDataBinding.inflateInternal(inflater, R.layout.main, null, false, null);
    }
}

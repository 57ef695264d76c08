package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.main.MainPagerAdapter;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.MainActivityRef;

/**
 * Holds the pager. appViewModel, dataModel and activityHandler start null and are not set here.
 */
public abstract class MainBinding extends Z.w_2 {
    public final ViewPager2 viewPager;
    public MainActivityRef appViewModel;
    public MainPagerAdapter dataModel;
    public MainActivity.MainViewModel activityHandler;

    public MainBinding(Z.f_2 bindingComponent, View root, ViewPager2 viewPager) {
        super(3, root, bindingComponent);
        this.viewPager = viewPager;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // static read of the shared binder mapper before inflating
        DataBinderMapperImpl mapper = Z.g.a;
        // The result is cast to MainBinding, so any other binding type from this layout throws
        // ClassCastException.
        return (MainBinding) Z.w_2.l(inflater, 2131623990, null, false, null);
    }
}

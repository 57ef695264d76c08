/*
 * Abstract data binding for a pager layout that holds a container, a title and a
 * CustomViewPagerView. Subclasses such as GuideOperatingPagerBinding pass these views in. inflate
 * builds the concrete binding for the view_pager layout, with no parent.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.common.view.CustomViewPagerView;

public abstract class ViewPagerBinding extends ViewDataBinding {
    public ViewPagerBinding(DataBindingComponent component, View root,
                            LinearLayout container, TextView title, CustomViewPagerView viewPager) {
        // Zero local fields means the parent observes no fields for this binding.
        super(0, root, component);
        this.container = container;
        this.title = title;
        this.viewPager = viewPager;
    }

    /**
     * These fields are declared below the constructor that assigns them, which Java allows because
     * final instance fields may be assigned in any constructor.
     */
    public final LinearLayout container;
    public final TextView title;
    public final CustomViewPagerView viewPager;

    @NonNull
    public static ViewPagerBinding inflate(@NonNull LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (ViewPagerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.view_pager, null, false, null);
    }
}

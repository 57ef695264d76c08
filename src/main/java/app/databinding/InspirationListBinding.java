/*
 * Declares the base binding for the inspiration list layout. It holds a content layout, a Lottie
 * animation, a progress bar, a RecyclerView and two text views, plus three variables assigned
 * later. inflate asks ViewDataBinding.inflateInternal for the layout, detached from any parent,
 * and casts the result to this type. The concrete subclass therefore comes from the binding
 * mapper.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.media.inspiration.InspirationListRef;
import app.media.inspiration2.InspirationAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;

public abstract class InspirationListBinding extends ViewDataBinding {
    /**
     * The three variables start null and are not final, so they can be replaced after
     * construction, while the view fields are fixed by the constructor.
     */
    public InspirationListRef listRef;
    public InspirationAdapter adapter;
    public InspirationListActivity.InspirationListViewModel eventHandler;
    public final LinearLayout contentLayout;
    public final LottieAnimationView animationView;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView firstTextView;
    public final TextView secondTextView;

    public InspirationListBinding(DataBindingComponent bindingComponent, View view, LinearLayout contentLayout,
            LottieAnimationView animationView, ProgressBar progressBar, RecyclerView recyclerView,
            TextView firstTextView, TextView secondTextView) {
        super(4, view, bindingComponent);
        this.contentLayout = contentLayout;
        this.animationView = animationView;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
    }

    public static InspirationListBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        // The cast throws ClassCastException if the mapper produces a binding of another type for
        // inspiration_list.
        return (InspirationListBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.inspiration_list, null, false, null);
    }
}

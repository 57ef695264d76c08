/*
 * Abstract data-binding class for the lottie_list layout, exposing a frame container, three linear
 * layouts, a Lottie animation view, a recycler view and a title text as final view references.
 * Three mutable variables, a history view model, an adapter and a FragmentRef, are public fields
 * that subclasses or callers assign. inflate returns the binding the runtime creates for the
 * layout, inflated with no parent.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import app.aihistory.AiHistoryAdapter;
import app.ai.history.AiHistoryFragment;
import app.ai.history.FragmentRef;
import com.dravelio.glasses.R;

public abstract class LottieListBinding extends ViewDataBinding {
    public final FrameLayout containerLayout;

    public final LinearLayout primaryLayout;

    public final LinearLayout secondaryLayout;

    public final LinearLayout footerLayout;

    public final LottieAnimationView animationView;

    public final RecyclerView recyclerView;

    public final TextView titleText;

    /**
     * Not final, unlike the view fields: the variables may be replaced after construction while
     * the views stay fixed for the binding's lifetime.
     */
    public AiHistoryFragment.AiHistoryViewModel selectionListener;

    public AiHistoryAdapter adapter;

    public FragmentRef viewModel;

    public LottieListBinding(DataBindingComponent bindingComponent, View view, FrameLayout containerLayout,
                             LinearLayout primaryLayout,
                             LinearLayout secondaryLayout,
                             LinearLayout footerLayout,
                             LottieAnimationView animationView,
                             RecyclerView recyclerView, TextView titleText) {
        // Reserves seven local observable-field slots for a subclass to register observables in.
        super(7, view, bindingComponent);
        this.containerLayout = containerLayout;
        this.primaryLayout = primaryLayout;
        this.secondaryLayout = secondaryLayout;
        this.footerLayout = footerLayout;
        this.animationView = animationView;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

    public static LottieListBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (LottieListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lottie_list, null, false, null);
    }
}

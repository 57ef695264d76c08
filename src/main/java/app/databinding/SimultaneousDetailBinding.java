/*
 * Abstract data binding for the simultaneous translation detail screen. It carries three mutable
 * variables: a view model, a timestamp object and an adapter. inflate builds the concrete binding
 * for the simultaneous_detail layout, with no parent.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.simultaneous.activity.ActivityTimestamp;
import com.dravelio.glasses.audio.translation.simultaneous.activity.SimultaneousDetailActivity;

import translation.SimultaneousAdapter;

public abstract class SimultaneousDetailBinding extends ViewDataBinding {
    /**
     * Go by the types, not the names: the field activity holds a SimultaneousViewModel, and the
     * field viewModel holds an ActivityTimestamp.
     */
    public SimultaneousDetailActivity.SimultaneousViewModel activity;
    public ActivityTimestamp viewModel;
    public SimultaneousAdapter adapter;

    public SimultaneousDetailBinding(int localFieldCount, View view, Object bindingComponent) {
        super(localFieldCount, view, bindingComponent);
    }

    @NonNull
    public static SimultaneousDetailBinding inflate(@NonNull LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (SimultaneousDetailBinding) ViewDataBinding.inflateInternal(inflater, R.layout.simultaneous_detail, null, false, null);
    }
}

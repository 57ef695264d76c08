/*
 * Abstract data binding for the session_item layout that exposes five TextViews by position;
 * inflate builds an instance from the layout through ViewDataBinding.inflateInternal with no
 * parent and no binding component.
 */
package ui.binding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBinderMapperImpl;
import com.dravelio.glasses.R;

public abstract class SessionItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView textFifth;

    @NonNull
    public final TextView textFirst;

    @NonNull
    public final TextView textFourth;

    @NonNull
    public final TextView textSecond;

    @NonNull
    public final TextView textThird;

    /**
     * Stores the five given TextViews as they are; the root view and component go to
     * ViewDataBinding.
     */
    public SessionItemBinding(DataBindingComponent component, View view, TextView textFirst, TextView textSecond, TextView textThird, TextView textFourth, TextView textFifth) {
        super(0, view, component);
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.textThird = textThird;
        this.textFourth = textFourth;
        this.textFifth = textFifth;
    }

    @NonNull
    public static SessionItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Reading the mapper makes sure the data binding setup is initialised.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // With a null parent and attachToParent false, the returned root is left unattached, so
        // the caller must add it to a view hierarchy.
        return (SessionItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.session_item, null, false, null);
    }
}

/*
 * Binds the action button layout, exposing its button and icon views and a navigation-guide
 * holder; instances are made by the static inflate, which has the data-binding runtime inflate the
 * layout and casts the result.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBinderMapperImpl;

import app.navigation.callback.NavigationGuideHolder;
import com.dravelio.glasses.R;

public abstract class ActionButtonBinding2 extends ViewDataBinding {

    public final AppCompatButton actionButton;
    public final ImageView iconView;

    /**
     * The constructor leaves this null; callers assign it after inflation.
     */
    public NavigationGuideHolder contentHolder;

    public ActionButtonBinding2(DataBindingComponent _bindingComponent, View _root, AppCompatButton button, ImageView imageView) {
        super(0, _root, _bindingComponent);
        this.actionButton = button;
        this.iconView = imageView;
    }

    public static ActionButtonBinding2 inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The layout is inflated with no parent and not attached, so the caller must add the root
        // view to a hierarchy.
        return (ActionButtonBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.action_button, null, false, null);
    }
}

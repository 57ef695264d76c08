package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBinderMapperImpl;

import app.navigation.callback.NavigationGuideHolder;

/**
 * Has no observed fields (count 0) and wraps a button and an icon. contentHolder is its only bound
 * variable.
 */
public abstract class ActionButtonBinding2 extends Z.w_2 {

    public final AppCompatButton actionButton;
    public final ImageView iconView;

    public NavigationGuideHolder contentHolder;

    public ActionButtonBinding2(Z.f_2 _bindingComponent, View _root, AppCompatButton button, ImageView imageView) {
        super(0, _root, _bindingComponent);
        this.actionButton = button;
        this.iconView = imageView;
    }

    /**
     * Inflated without a parent or attaching, so the caller adds the returned root.
     */
    public static ActionButtonBinding2 inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        return (ActionButtonBinding2) Z.w_2.l(inflater, 2131623994, null, false, null);
    }
}

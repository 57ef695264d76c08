/*
 * Abstract binding for the title bar layout that exposes its LinearLayout container and TitleBar
 * view. inflate obtains the concrete instance through inflateInternal and casts it to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBinderMapperImpl;

import com.hjq.bar.TitleBar;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class TitleBarBinding extends ViewDataBinding {

    public final LinearLayout container;
    public final TitleBar titleBar;

    public TitleBarBinding(DataBindingComponent bindingComponent, View view, LinearLayout container, TitleBar titleBar) {
        super(0, view, bindingComponent);
        this.container = container;
        this.titleBar = titleBar;
    }

    public static TitleBarBinding inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the data binding utilities are initialized.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated without a parent and unattached, so the caller adds the root. The cast assumes
        // inflateInternal returns a TitleBarBinding for this layout.
        return (TitleBarBinding) ViewDataBinding.inflateInternal(inflater, R.layout.title_bar, null, false, null);
    }
}

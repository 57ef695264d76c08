/*
 * Base class for the data binding of the web_guide layout, exposing a title text, an included
 * panel binding and a CustomWebView. It also holds a webFragment variable that stays null in this
 * class. The instance comes from ViewDataBinding.inflateInternal with no parent.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.GuideOperatingWebFragment;
import com.dravelio.glasses.widget.CustomWebView;

public abstract class WebGuideBinding extends ViewDataBinding {
    public final PanelBinding panel;
    public GuideOperatingWebFragment webFragment;
    public final CustomWebView webView;
    public final TextView webViewTitle;

    public static WebGuideBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (WebGuideBinding) ViewDataBinding.inflateInternal(inflater, R.layout.web_guide, null, false, null);
    }

    /**
     * Arguments come in the order title text, panel, web view, which differs from the field order.
     */
    public WebGuideBinding(DataBindingComponent dataBindingComponent, View view, TextView textView, PanelBinding panelBinding, CustomWebView customWebView) {
        super(0, view, dataBindingComponent);
        this.webViewTitle = textView;
        this.panel = panelBinding;
        this.webView = customWebView;
    }
}

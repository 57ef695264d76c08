/*
 * Abstract binding for the web view layout, holding its title bar and WebView. It declares no
 * variable fields, and inflate creates it from R.layout.web_view.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.hjq.bar.TitleBar;

public abstract class WebViewBinding2 extends ViewDataBinding {
    public final TitleBar titleBar;
    public final WebView webView;

    public WebViewBinding2(DataBindingComponent bindingComponent, View root, TitleBar titleBar, WebView webView) {
        super(0, root, bindingComponent);
        this.titleBar = titleBar;
        this.webView = webView;
    }

    public static WebViewBinding2 inflate(LayoutInflater inflater) {
        // static read of the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated with no parent and not attached, so the caller decides where the returned root
        // view goes.
        return (WebViewBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.web_view, null, false, null);
    }
}

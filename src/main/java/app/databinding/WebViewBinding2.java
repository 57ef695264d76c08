package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBinderMapperImpl;

import com.hjq.bar.TitleBar;

/**
 * Holds the title bar and the web view, and declares no variables of its own.
 */
public abstract class WebViewBinding2 extends Z.w_2 {
    public final TitleBar titleBar;
    public final WebView webView;

    public WebViewBinding2(Z.f_2 bindingComponent, View root, TitleBar titleBar, WebView webView) {
        super(0, root, bindingComponent);
        this.titleBar = titleBar;
        this.webView = webView;
    }

    public static WebViewBinding2 inflate(LayoutInflater inflater) {
        // static read of the shared binder mapper before inflating
        DataBinderMapperImpl mapper = Z.g.a;
        // The result is cast to WebViewBinding2, so any other binding type throws
        // ClassCastException.
        return (WebViewBinding2) Z.w_2.l(inflater, 2131624017, null, false, null);
    }
}

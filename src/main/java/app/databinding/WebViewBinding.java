/*
 * Inflates a layout, given by a literal resource ID, that holds a WebView, and wraps its
 * FrameLayout root and the WebView. inflate is inflateWithParent with no parent.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.dravelio.glasses.R;


public final class WebViewBinding {

    public final FrameLayout rootView;
    public final WebView webView;

    public WebViewBinding(FrameLayout rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;

    }


    public static WebViewBinding inflateWithParent(
        LayoutInflater inflater,
        ViewGroup parent) {
        
        // Because attachToRoot is false, the parent is used only to compute layout parameters, and
        // the caller still adds rootView itself.
        View root = inflater.inflate(2131624188, parent, false);
        WebView webView = (WebView) ViewBindings.findChildViewById(root, R.id.webView);
        // A missing WebView throws with the resource entry name in the message.
        if (webView == null) {
            String missingId = root.getResources().getResourceName(R.id.webView);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new WebViewBinding((FrameLayout) root, webView);

    }

    public static WebViewBinding inflate(LayoutInflater inflater) {
        return inflateWithParent(inflater, null);
    }


}

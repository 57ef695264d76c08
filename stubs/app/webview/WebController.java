package app.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.web.config.ReleaseState;

/*
 * Stand-in for the AgentWeb library's web page handle (not served by a registry): the settings a
 * screen starts from (with), going back in the page's history, and the web view's lifecycle.
 */
public final class WebController {
    public final WebLifecycle webLifecycle;

    public WebController(WebView webView) {
        this.webLifecycle = new WebLifecycle(webView);
    }

    /** Settings for a web view in activity, with the progress indicator on. */
    public static ReleaseState with(Activity activity) {
        ReleaseState state = new ReleaseState();
        state.activity = activity;
        state.enabled = true;
        state.type = 1;
        return state;
    }

    /** Goes back one page; false when the page has no history left. */
    public boolean handleBack() {
        WebView webView = (WebView) webLifecycle.webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** The web view, paused, resumed and destroyed with its screen. */
    public static final class WebLifecycle {
        public Object webView;

        public WebLifecycle(WebView webView) {
            this.webView = webView;
        }

        public void destroy() {
            WebView view = (WebView) webView;
            if (view == null) {
                return;
            }
            view.stopLoading();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.removeAllViews();
            view.destroy();
            webView = null;
        }
    }
}

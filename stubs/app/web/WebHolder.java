package app.web;

import android.webkit.WebView;
import android.widget.ProgressBar;

import app.web.config.ReleaseState;
import app.webview.WebController;

/*
 * Stand-in for the AgentWeb library's prepared web view (not served by a registry): prepare puts a
 * WebView with JavaScript and DOM storage on into the parent, loadUrl loads a page in it.
 */
public final class WebHolder {
    public final ReleaseState config;
    public WebView webView;

    public WebHolder(ReleaseState config) {
        this.config = config;
    }

    public WebHolder prepare() {
        if (webView == null) {
            webView = new WebView(config.activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            if (config.callback != null) {
                webView.setWebViewClient(config.callback);
            }
            if (config.layoutParams != null) {
                config.parent.addView(webView, config.layoutParams);
            } else {
                config.parent.addView(webView);
            }
            if (config.enabled) {
                config.parent.addView(new ProgressBar(config.activity));
            }
        }
        return this;
    }

    public WebController loadUrl(String url) {
        prepare();
        webView.loadUrl(url);
        return new WebController(webView);
    }
}

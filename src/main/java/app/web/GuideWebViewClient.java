package app.web;

import android.webkit.WebViewClient;

/**
 * The guide pages' WebView client: links open in the same WebView (WebViewClient's own handling)
 * rather than in a browser. owner is the screen that set it and kind which screen it is.
 */
public final class GuideWebViewClient extends WebViewClient {
    public final Object owner;
    public final int kind;

    public GuideWebViewClient(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}

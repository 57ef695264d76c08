package app.web.callback;

import android.webkit.WebViewClient;

/**
 * The web view client the embedded web pages get: with a client set, links open in the page and
 * not in a browser. owner is the screen (kind 0 the privacy page, 2 the settings web page, 3 a keep-alive step page).
 */
public final class ReleaseCallback extends WebViewClient {
    public final Object owner;
    public final int kind;

    public ReleaseCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}

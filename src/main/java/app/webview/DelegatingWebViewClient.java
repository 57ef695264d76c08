/*
 * Routes a WebView's client callbacks to a replaceable WebViewClient held in the public delegate
 * field. The field is read on every callback, so setting or clearing it takes effect from the next
 * event. Methods that return a value hand back the delegate's answer unchanged, so intercepted
 * responses and override decisions come wholly from it. The final callbacks always forward. The
 * others stay open to subclasses, and an override of one of them bypasses the delegate unless it
 * calls super.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 有 delegate 时把所有回调转发给它，否则走 WebViewClient 的默认实现。
 */
public abstract class DelegatingWebViewClient extends WebViewClient {
    /**
     * Null by default, so a new subclass behaves like a plain WebViewClient until something
     * assigns this field.
     */
    public WebViewClient delegate = null;

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // The older code-and-description form. Both error overloads are forwarded, so the delegate
        // sees an error whichever form the WebView invokes.
        if (delegate != null) {
            delegate.onReceivedError(webView, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null result from either side lets the WebView load the resource itself; a non-null
        // response is served in its place.
        return delegate != null ? delegate.shouldInterceptRequest(view, url) : super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops this WebView from loading the URL; returning false lets the load
        // continue.
        return delegate != null ? delegate.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        if (delegate != null) {
            delegate.onReceivedError(webView, request, error);
        } else {
            super.onReceivedError(webView, request, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // WebView calls this off the main thread, so a delegate must not touch UI from here.
        return delegate != null ? delegate.shouldInterceptRequest(view, request) : super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The delegate receives the request form itself, so whether it falls back to its own
        // string form depends on its implementation.
        return delegate != null ? delegate.shouldOverrideUrlLoading(view, request) : super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (delegate != null) delegate.doUpdateVisitedHistory(view, url, isReload);
        else super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Without a delegate, the default sends dontResend, so the form is not posted again.
        if (delegate != null) delegate.onFormResubmission(view, dontResend, resend);
        else super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        if (delegate != null) delegate.onLoadResource(view, url);
        else super.onLoadResource(view, url);
    }

    @Override
    public final void onPageCommitVisible(WebView view, String url) {
        if (delegate != null) delegate.onPageCommitVisible(view, url);
        else super.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (delegate != null) delegate.onPageFinished(view, url);
        else super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // favicon may be null when the page has none.
        if (delegate != null) delegate.onPageStarted(view, url, favicon);
        else super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // Without a delegate, the default cancels the certificate request.
        if (delegate != null) delegate.onReceivedClientCertRequest(view, request);
        else super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Without a delegate, the default cancels the auth request, so pages that need login fail.
        if (delegate != null) delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        else super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (delegate != null) delegate.onReceivedHttpError(view, request, errorResponse);
        else super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public final void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (delegate != null) delegate.onReceivedLoginRequest(view, realm, account, args);
        else super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Without a delegate, the default cancels the load; otherwise the delegate's use of the
        // handler decides whether the page proceeds.
        if (delegate != null) delegate.onReceivedSslError(view, handler, error);
        else super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (delegate != null) delegate.onScaleChanged(view, oldScale, newScale);
        else super.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public final void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Without a delegate, the default sends cancelMsg and stops the redirect chain.
        if (delegate != null) delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        else super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (delegate != null) delegate.onUnhandledKeyEvent(view, event);
        else super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Returning true keeps the key from the WebView so the app can handle it; the default
        // returns false.
        return delegate != null ? delegate.shouldOverrideKeyEvent(view, event) : super.shouldOverrideKeyEvent(view, event);
    }

}

/*
 * WebView client for the use guidance fragment. It injects the given script on each page start and
 * finish and records the current URL on the fragment. It turns network, HTTP and SSL errors into a
 * call to UseGuidanceWebFragment.onLoadFailed with the URL, a main-frame flag and a short
 * description.
 */
package com.dravelio.glasses.users.guide;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;



public final class UseGuidanceWebViewClient extends WebViewClient {
    public final UseGuidanceWebFragment fragment;
    public final String script;

    public UseGuidanceWebViewClient(UseGuidanceWebFragment fragment, String script) {
        this.fragment = fragment;
        this.script = script;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Runs the script again once the page has loaded, after it already ran when the page
        // started.
        view.evaluateJavascript(this.script, null);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        UseGuidanceWebFragment fragment = this.fragment;
        // Kept for the SSL error handler, which has no request to ask whether the failure is for
        // the main frame.
        fragment.currentUrl = url;
        app.format.LogFormatter.logConcat("UseGuidance page started, url=", url);
        view.evaluateJavascript(this.script, null);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String url = request.getUrl().toString();
        boolean isMainFrame = request.isForMainFrame();
        StringBuilder sb = new StringBuilder("network code=");
        sb.append(error.getErrorCode());
        sb.append(", description=");
        sb.append(error.getDescription());
        // The last argument is true only when the description is exactly net::ERR_ABORTED.
        boolean contentEquals = "net::ERR_ABORTED".contentEquals(error.getDescription());
        UseGuidanceWebFragment.onLoadFailed(this.fragment, url, isMainFrame, sb.toString(), contentEquals);
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        String url = request.getUrl().toString();
        boolean isMainFrame = request.isForMainFrame();
        StringBuilder sb = new StringBuilder("http status=");
        sb.append(response.getStatusCode());
        UseGuidanceWebFragment.onLoadFailed(this.fragment, url, isMainFrame, sb.toString(), false);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling means the load does not proceed past the certificate error.
        handler.cancel();
        // Fragments are stripped on both sides, so an error for page#top still counts as the main
        // frame of page.
        Uri sslUrl = Uri.parse(error.getUrl()).buildUpon().fragment(null).build();
        UseGuidanceWebFragment fragment = this.fragment;
        Uri pageUrl = Uri.parse(fragment.currentUrl).buildUpon().fragment(null).build();
        boolean isMainFrame = sslUrl.equals(pageUrl);
        StringBuilder sb = new StringBuilder("ssl code=");
        sb.append(error.getPrimaryError());
        UseGuidanceWebFragment.onLoadFailed(fragment, error.getUrl(), isMainFrame, sb.toString(), false);
    }
}

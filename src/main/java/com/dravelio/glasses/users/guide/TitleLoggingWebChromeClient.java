/*
 * Logs each page title the WebView reports, then hands it on to the default WebChromeClient
 * handling.
 */
package com.dravelio.glasses.users.guide;

import android.webkit.WebChromeClient;
import android.webkit.WebView;



public final class TitleLoggingWebChromeClient extends WebChromeClient {
    @Override
    public final void onReceivedTitle(WebView view, String title) {
        app.format.LogFormatter.logConcat("onReceivedTitle === ", title);
        super.onReceivedTitle(view, title);
    }
}

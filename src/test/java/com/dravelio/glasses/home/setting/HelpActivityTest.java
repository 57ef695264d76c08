/*
 * Checks the help screen's WebView: setup must load the help URL, and the page client installed on
 * the view must inject a sessionStorage item each time a page starts. No real page runs, so the
 * test calls onPageStarted itself and plays the evaluateJavascript callback by hand. This shows
 * that loadCount rises with each start and that injectionCallbacks counts only callbacks for the
 * current load.
 */
package com.dravelio.glasses.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The help centre: its page loads, and each load is handed the app's parameters in sessionStorage. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void eachPageLoadGetsTheAppsParametersCountedForThatLoadOnly() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = activity.binding.webView;
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://help.example/v2", shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();

        client.onPageStarted(web, "https://help.example/v2", null);
        assertEquals(1, activity.loadCount);
        assertTrue(shadow.getLastEvaluatedJavascript().startsWith("sessionStorage.setItem('otherConfig', \"{"));
        // The first load's callback is kept so it can be replayed after a second page start; that
        // late reply must not count toward the newer load, so injectionCallbacks stays 0.
        ValueCallback<String> firstLoad = (ValueCallback<String>) shadow.getLastEvaluatedJavascriptCallback();
        firstLoad.onReceiveValue("null");
        assertEquals(1, activity.injectionCallbacks);

        client.onPageStarted(web, "https://help.example/v2/faq", null);
        firstLoad.onReceiveValue("null");
        assertEquals(2, activity.loadCount);
        assertEquals(0, activity.injectionCallbacks);
    }
}

/*
 * Checks the generic web screen. The title and url extras must appear in the title bar and be
 * loaded into the WebView. The title bar's left click is then tried twice, with the shadow's
 * canGoBack flag first set and then cleared.
 */
package com.dravelio.glasses.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page screen: it shows the page it is given under its title; back steps back in the page first. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsTheGivenPageAndGoesBackInItBeforeClosing() {
        Intent intent = new Intent().putExtra("title", "Glasses guide").putExtra("url", "https://guide.example/a");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.webController.webLifecycle.webView;
        assertEquals("Glasses guide", activity.webBinding.titleBar.getTitleView().getText().toString());
        assertEquals("https://guide.example/a", shadowOf(web).getLastLoadedUrl());

        // While the page has history, the left click goes back once and leaves the activity open;
        // once no history is left, the same click finishes it.
        shadowOf(web).setCanGoBack(true);
        activity.onLeftClick(activity.webBinding.titleBar);
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        activity.onLeftClick(activity.webBinding.titleBar);
        assertTrue(activity.isFinishing());
    }
}

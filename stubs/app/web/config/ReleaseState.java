package app.web.config;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

/*
 * Stand-in for the AgentWeb library's builder settings (the library is not served by a registry):
 * the screen, the parent that gets the web view and its layout parameters, whether a progress
 * indicator shows, and the web view client.
 */
public final class ReleaseState {
    public Activity activity;
    public ViewGroup parent;
    public ViewGroup.LayoutParams layoutParams;
    /** Whether a progress indicator shows above the page. */
    public boolean enabled;
    public int type;
    public WebViewClient callback;
}

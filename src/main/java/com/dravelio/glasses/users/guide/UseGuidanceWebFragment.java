package com.dravelio.glasses.users.guide;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.log.AppLog;
import app.playback.CallbackRunnable;

import com.dravelio.glasses.R;

/**
 * The web guide page (the guide's "web" step): it loads "web_url", and a main-frame failure
 * (UseGuidanceWebViewClient) turns to the offline page. The page ends the guide through its
 * GuidanceBridge.
 */
public class UseGuidanceWebFragment extends Fragment {

    public String currentUrl = "";
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.use_guidance_web, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new GuidanceBridge(this), "GuidanceBridge");
        webView.setWebViewClient(new UseGuidanceWebViewClient(this, ""));
        String url = getArguments() == null ? null : getArguments().getString("web_url");
        if (TextUtils.isEmpty(url)) {
            onLoadFailed(this, url, true, "no url", false);
        } else {
            currentUrl = url;
            webView.loadUrl(url);
        }
        return webView;
    }

    /** A failed main frame, unless the load was only aborted, shows the offline page. */
    public static void onLoadFailed(UseGuidanceWebFragment fragment, String url, boolean isMainFrame, String reason, boolean aborted) {
        AppLog.logMessage("UseGuidance load failed, url=" + url + ", mainFrame=" + isMainFrame + ", " + reason);
        if (!isMainFrame || aborted || !fragment.isAdded()) {
            return;
        }
        NavHostFragment.findNavController(fragment).navigate(R.id.guideOfflineFragment);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /** The page's exitGuide(completed): on the main thread (CallbackRunnable 4) the guide ends. */
    public static final class GuidanceBridge {
        public final UseGuidanceWebFragment fragment;

        public GuidanceBridge(UseGuidanceWebFragment fragment) {
            this.fragment = fragment;
        }

        @JavascriptInterface
        public void exitGuide(boolean completed) {
            new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this, 4, completed));
        }

        /** A completed guide shows the done page; one left early ends at once. */
        public static void exitGuideBridge(GuidanceBridge bridge, boolean completed) {
            UseGuidanceWebFragment fragment = bridge.fragment;
            if (!fragment.isAdded()) {
                return;
            }
            if (completed) {
                NavHostFragment.findNavController(fragment).navigate(R.id.guideDoneFragment);
            } else {
                ((GuideOperatingActivity) fragment.requireActivity()).finishGuide();
            }
        }
    }
}

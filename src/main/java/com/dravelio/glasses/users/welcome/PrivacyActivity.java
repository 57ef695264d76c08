/*
 * Shows a legal page in an embedded web view under the title bar. The intent's "privacy_type"
 * extra picks the title and the page, and the display language picks the Chinese or the other
 * variant. initView builds the web view into the layout container and keeps its controller in
 * webController. The resume, pause and destroy callbacks pass the activity lifecycle on to that
 * controller's web view.
 */
package com.dravelio.glasses.users.welcome;

import app.listeners.BackPressedCallback;

import app.base.BaseViewModel;
import app.base.BindingViewModelActivity;

import app.databinding.TitleBarBinding;

import app.web.WebHolder;
import app.web.builder.WebBuilder;
import app.web.callback.ReleaseCallback;
import app.web.config.ReleaseState;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.hjq.bar.TitleBar;
import com.dravelio.glasses.R;

import java.util.Locale;

import app.webview.WebController;

public class PrivacyActivity extends BindingViewModelActivity<TitleBarBinding, BaseViewModel> {
    public static final int DEFAULT_TYPE = 0;
    public int privacyType;
    public WebController webController;

    @Override
    public final void initView() {
        // A missing extra gives DEFAULT_TYPE (0), so every value other than 1 takes the else
        // branch and its licence pages.
        this.privacyType = getIntent().getIntExtra("privacy_type", DEFAULT_TYPE);
        // Only the language code is compared, so any Chinese locale (for example zh-CN or zh-TW)
        // returns "zh" and gets the Chinese page.
        String lang = Locale.getDefault(Locale.Category.DISPLAY).getLanguage();
        String url;
        if (privacyType == 1) {
            TitleBar titleBar = binding.titleBar;
            titleBar.getTitleView().setText(titleBar.getResources().getString(R.string.privacy_user_service));
            if (lang.equals("zh")) {
                url = "http://cdn.vendor.example/HTML/zh_app.html";
            } else {
                url = "http://cdn.vendor.example/HTML/U_app.html";
            }
        } else {
            TitleBar titleBar = binding.titleBar;
            titleBar.getTitleView().setText(titleBar.getResources().getString(R.string.common_medicine_icon_title));
            if (lang.equals("zh")) {
                url = "http://cdn.vendor.example/HTML/software_license_app.html";
            } else {
                url = "http://cdn.vendor.example/HTML/software_license_en_app.html";
            }
        }
        ReleaseState config = WebController.with(this);
        // The web view is added to binding.container and sized with MATCH_PARENT in both
        // directions, so it fills that container.
        config.parent = binding.container;
        config.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        config.enabled = false;
        WebBuilder builder = new WebBuilder();
        builder.config = config;
        ((ReleaseState) builder.config).callback = new ReleaseCallback(this, 0);
        WebHolder web = builder.build();
        web.prepare();
        // webController is set only here, so the lifecycle methods below check it for null before
        // initView has run.
        webController = web.loadUrl(url);
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final void bindListeners() {
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 2));
    }

    @Override
    public final void onResume() {
        if (webController != null) {
            WebView webView = (WebView) webController.webLifecycle.webView;
            if (webView != null) {
                webView.onResume();
                // WebView.pauseTimers and resumeTimers act on every WebView in the process, not
                // just this one, so each pause here is matched by a resume.
                webView.resumeTimers();
            }
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        if (webController != null) {
            WebView webView = (WebView) webController.webLifecycle.webView;
            if (webView != null) {
                webView.onPause();
                webView.pauseTimers();
            }
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        if (webController != null) {
            // The web view is destroyed before super.onDestroy, while the activity that hosts it
            // still exists.
            webController.webLifecycle.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onLeftClick(TitleBar titleBar) {
        // The title bar's left button goes through the dispatcher, so the callback registered in
        // bindListeners handles it the same way as the system back key.
        getOnBackPressedDispatcher().onBackPressed();
    }
}

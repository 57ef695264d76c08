package com.dravelio.glasses.users.welcome;

import F0.d_2;

import app.listeners.BackPressedCallback;

import app.base.BaseViewModel;
import app.base.BindingViewModelActivity;

import app.databinding.TitleBarBinding;

import privacy.PrivacyListener;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.hjq.bar.TitleBar;
import com.dravelio.glasses.R;

import java.util.Locale;

import app.webview.e_2;

/**
 * Shows one of two remote documents in an embedded web view, chosen by the "privacy_type" intent
 * extra.
 */
public class PrivacyActivity extends BindingViewModelActivity<TitleBarBinding, BaseViewModel> {
    public static final int DEFAULT_TYPE = 0;
    public int privacyType;
    public e_2 webController;

    @Override
    public final void initView() {
        // A missing extra gives 0, and any value other than 1 takes the second branch.
        this.privacyType = getIntent().getIntExtra("privacy_type", DEFAULT_TYPE);
        // Only the language code is compared, so every Chinese region matches "zh" and all other
        // languages get the second page.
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
        d_2 config = e_2.b(this);
        config.d = binding.container;
        config.e = new LinearLayout.LayoutParams(-1, -1);
        config.b = false;
        zd.d_2 builder = new zd.d_2();
        builder.a = config;
        ((d_2) builder.a).f = new PrivacyListener(this, 0);
        B4.d_2 web = builder.a();
        web.z();
        webController = web.o(url);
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
        // webController is null until initView assigns it. pauseTimers and resumeTimers act on all
        // web views in the process, so the two calls must stay paired.
        if (webController != null) {
            WebView webView = (WebView) webController.m.a;
            if (webView != null) {
                webView.onResume();
                webView.resumeTimers();
            }
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        if (webController != null) {
            WebView webView = (WebView) webController.m.a;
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
            // Guarded for the same reason: the controller exists only after initView has run.
            webController.m.a();
        }
        super.onDestroy();
    }

    @Override
    public final void handleBackPress() {
        getOnBackPressedDispatcher().onBackPressed();
    }
}

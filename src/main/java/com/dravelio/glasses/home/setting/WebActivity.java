package com.dravelio.glasses.home.setting;

import app.databinding.TitleBarBinding;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import navigation.BackHandler;

import webbuilder.WebBuilder;

import webclient.PageCallback;

import webconfig.ReleaseState;

import webloader.WebLoader;

import webview.WebController;

/**
 * Shows the page from the "url" extra under the "title" extra. Back first steps back in page
 * history and closes the screen only when there is no earlier page.
 */
public class WebActivity extends AppCompatActivity implements BackHandler {
    public static final int DEFAULT_CODE = 0;

    public TitleBarBinding webBinding;
    public WebController webController;

    @Override
    public final void handleBack() {
        if (webController == null || !webController.goBack()) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webBinding = TitleBarBinding.inflate(getLayoutInflater());
        setContentView(webBinding.getRoot());
        webBinding.titleBar.bind(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing loads and webController stays null, which every lifecycle method
        // checks for.
        if (bundle != null) {
            String title = bundle.getString("title");
            String url = bundle.getString("url");
            webBinding.titleBar.title.setText(title);

            ReleaseState state = WebController.createConfig(this);
            state.parent = webBinding.container;
            // -1 is MATCH_PARENT in both directions, so the page fills the container.
            state.layoutParams = new LinearLayout.LayoutParams(-1, -1);
            state.showIndicator = false;
            WebBuilder builder = new WebBuilder();
            builder.config = state;
            ((ReleaseState) builder.config).webClient = new PageCallback(this, 2);
            WebLoader loader = builder.build();
            loader.ready();
            webController = loader.load(url);
        }
    }

    @Override
    public final void onPause() {
        if (webController != null) {
            WebView webView = (WebView) webController.holder.webView;
            if (webView != null) {
                webView.onPause();
                // pauseTimers affects every WebView in the process, so it is paired with
                // resumeTimers in onResume.
                webView.pauseTimers();
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (webController != null) {
            WebView webView = (WebView) webController.holder.webView;
            if (webView != null) {
                webView.onResume();
                webView.resumeTimers();
            }
        }
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        if (webController != null) {
            // The web view is released before super.onDestroy.
            webController.holder.destroy();
        }
        super.onDestroy();
    }
}

/*
 * Shows a web page inside a title-bar layout, taking the title and URL from the launching intent's
 * extras. onCreate builds the page through a builder chain whose result controller is kept for the
 * activity's life. The lifecycle callbacks pause, resume and destroy the page's WebView through
 * that controller, and each skips the work when no controller exists (no extras were given).
 */
package com.dravelio.glasses.home.setting;

import app.databinding.TitleBarBinding;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import app.web.builder.WebBuilder;

import app.web.callback.ReleaseCallback;

import app.web.config.ReleaseState;

import app.web.WebHolder;

import app.webview.WebController;

public class WebActivity extends AppCompatActivity implements OnTitleBarListener {
    public static final int DEFAULT_CODE = 0;

    public TitleBarBinding webBinding;
    public WebController webController;

    @Override
    public final void onLeftClick(TitleBar titleBar) {
        // The back arrow first lets the page go back in its history; it closes the activity only
        // when there is no controller or no history left.
        if (webController == null || !webController.handleBack()) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webBinding = TitleBarBinding.inflate(getLayoutInflater());
        setContentView(webBinding.getRoot());
        webBinding.titleBar.setOnTitleBarListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            String url = bundle.getString("url");
            webBinding.titleBar.getTitleView().setText(title);

            ReleaseState state = WebController.with(this);
            state.parent = webBinding.container;
            // The page fills the container.
            state.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The builder chain must call prepare before loadUrl; the controller returned by
            // loadUrl is what the lifecycle methods use.
            state.enabled = false;
            WebBuilder builder = new WebBuilder();
            builder.config = state;
            ((ReleaseState) builder.config).callback = new ReleaseCallback(this, 2);
            WebHolder loader = builder.build();
            loader.prepare();
            webController = loader.loadUrl(url);
        }
    }

    @Override
    public final void onPause() {
        if (webController != null) {
            WebView webView = (WebView) webController.webLifecycle.webView;
            if (webView != null) {
                webView.onPause();
                // pauseTimers pauses JavaScript timers for every WebView in the process, so
                // resumeTimers in onResume is needed to restart them.
                webView.pauseTimers();
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (webController != null) {
            WebView webView = (WebView) webController.webLifecycle.webView;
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
            // The controller's lifecycle owns the WebView and destroys it before the activity is
            // torn down.
            webController.webLifecycle.destroy();
        }
        super.onDestroy();
    }
}

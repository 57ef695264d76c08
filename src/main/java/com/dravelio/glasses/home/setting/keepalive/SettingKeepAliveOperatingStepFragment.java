/*
 * Shows one keep-alive setup step: a header title taken from a string resource id and, when a URL
 * is given, a web page filling the content container. initViewModel must run before getLayoutSpec,
 * which passes the view model along, and initView reads the binding that the base class inflated.
 * The WebController created in initView is shared with the lifecycle callbacks, which pause,
 * resume and destroy its web view. newInstance is the only place shown that builds the arguments.
 */
package com.dravelio.glasses.home.setting.keepalive;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;
import com.dravelio.glasses.R;
import layout.LayoutSpec;
import app.databinding.ContentLinearBinding;
import app.keepalive.ui.StepClickListener;
import app.web.WebHolder;
import app.web.builder.WebBuilder;
import app.web.callback.ReleaseCallback;
import app.web.config.ReleaseState;
import app.webview.WebController;

import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

public class SettingKeepAliveOperatingStepFragment extends BaseFragment {
    public ContentLinearBinding binding;
    public WebController webController;
    public OperatingStepViewModel viewModel;

    @Override
    public final LayoutSpec getLayoutSpec() {
        return new LayoutSpec(Integer.valueOf(R.layout.content_linear), this.viewModel);
    }

    @Override
    public final void initViewModel() {
        this.viewModel = getViewModel(OperatingStepViewModel.class);
    }

    @Override
    public final void initView() {
        // The base class owns the inflated binding; it is cast here to reach the container and the
        // inner header.
        this.binding = (ContentLinearBinding) super.binding;
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            boolean isFirstKeepAlive = arguments.getBoolean("is_first_keep_alive");
            // A true flag hides the confirm button. Because newInstance always stores true,
            // fragments made through it never show the button.
            this.binding.innerBinding.confirmButton.setVisibility(isFirstKeepAlive ? View.GONE : View.VISIBLE);
            String title = getString(arguments.getInt("web_title_id"));
            this.binding.innerBinding.titleText.setText(TextUtils.isEmpty(title) ? "" : title);
            String url = arguments.getString("web_url");
            // With a null or empty URL, no web view is built and webController stays null; every
            // lifecycle callback below checks for that.
            if (!TextUtils.isEmpty(url)) {
                FragmentActivity activity = getActivity();
                // The activity is needed as the web config's host, so a detached fragment fails
                // fast here instead of inside the builder.
                if (activity == null) {
                    throw new NullPointerException("activity can not be null .");
                }
                // The config is filled field by field. enabled and layoutParams are each assigned
                // twice, and only the later values, false and the match-parent params, remain when
                // the builder reads it.
                ReleaseState res = new ReleaseState();
                res.enabled = true;
                res.layoutParams = null;
                res.activity = activity;
                res.type = 1;
                LinearLayout container = this.binding.container;
                // The web view fills the container.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                res.parent = container;
                res.layoutParams = params;
                res.enabled = false;
                WebBuilder builder = new WebBuilder();
                builder.config = res;
                ReleaseCallback callback = new ReleaseCallback(this, 3);
                ((ReleaseState) builder.config).callback = callback;
                // The holder is built, then prepared, then asked to load the URL. The controller
                // it returns is kept for the lifecycle callbacks.
                WebHolder holder = builder.build();
                holder.prepare();
                this.webController = holder.loadUrl(url);
            }
        }

        // The listener is attached even when no arguments were given or the button is hidden.
        binding.innerBinding.confirmButton.setOnClickListener(new StepClickListener(this, 0));
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Re-measures the title after a configuration change, such as rotation, so its text fits
        // the new width.
        this.binding.innerBinding.titleText.requestLayout();
    }

    @Override
    public final void onDestroy() {
        WebController controller = this.webController;
        if (controller != null) {
            // The web view is destroyed before super.onDestroy, while the fragment still holds the
            // controller.
            controller.webLifecycle.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        WebController controller = this.webController;
        if (controller != null) {
            WebView webView = (WebView) controller.webLifecycle.webView;
            if (webView != null) {
                webView.onPause();
                // WebView.pauseTimers is process-wide, so JavaScript timers stop in every WebView
                // of the app until resumeTimers runs in onResume.
                webView.pauseTimers();
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        WebController controller = this.webController;
        if (controller != null) {
            WebView webView = (WebView) controller.webLifecycle.webView;
            if (webView != null) {
                webView.onResume();
                webView.resumeTimers();
            }
        }
        super.onResume();
    }

    public static SettingKeepAliveOperatingStepFragment newInstance(int stringId, String str) {
        SettingKeepAliveOperatingStepFragment fragment = new SettingKeepAliveOperatingStepFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_first_keep_alive", true);
        bundle.putInt("web_title_id", stringId);
        bundle.putString("web_url", str);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static class OperatingStepViewModel extends ActivityViewModel {
    }
}

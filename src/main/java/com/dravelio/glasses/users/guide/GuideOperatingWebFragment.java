/*
 * Shows a guide page in a CustomWebView under a header panel. The URL, page tag and optional title
 * come from the fragment arguments "web_url", "page_tag" and "web_title". The page tag picks the
 * default title and decides whether the panel's message text shows the done label. Both the
 * confirm button and the message text get a GuideOperatingWebClickListener built with this
 * fragment, told apart by index 0 or 1. The WebView is paused and resumed with the fragment, and
 * on destroy it is detached and destroyed.
 */
package com.dravelio.glasses.users.guide;

import app.databinding.WebGuideBinding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding3.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import androidx.core.content.ContextCompat;

import app.web.GuideWebViewClient;

import com.dravelio.glasses.R;
import com.dravelio.glasses.widget.CustomWebView;

public class GuideOperatingWebFragment extends Fragment {

    public WebGuideBinding binding;
    public CustomWebView webView;
    public NavController navController;

    /**
     * Stays empty unless arguments are supplied; the switch in onCreateView reads it.
     */
    public String pageTag = "";

    /**
     * Used by the two page tags that show the done label; the voice assistant tag hides the
     * message text instead.
     */
    public final void showTitleHint(String title) {
        binding.panel.messageText.setVisibility(View.VISIBLE);
        binding.panel.messageText.setText(R.string.common_done);
        binding.panel.messageText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));

        binding.panel.titleText.setText(title);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.web_guide, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setVariable(7, this);
        webView = binding.webView;

        // Switching the panel root to wrap its content lets it grow when the title below wraps
        // onto a second line.
        ViewGroup.LayoutParams params = binding.panel.rootView.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.panel.rootView.setLayoutParams(params);
        }

        int padding = getResources().getDimensionPixelSize(R.dimen.toolbar_padding);
        // Long titles wrap to at most two lines and then end in an ellipsis, inset on both sides
        // by the toolbar padding.
        binding.panel.titleText.setMaxLines(2);
        binding.panel.titleText.setEllipsize(TextUtils.TruncateAt.END);
        binding.panel.titleText.setPadding(padding, 0, padding, 0);

        // Both clients are attached before loadUrl further down, so the first page load already
        // goes through them.
        webView.setWebViewClient(new GuideWebViewClient(this, 1));
        webView.setWebChromeClient(new TitleLoggingWebChromeClient());

        Bundle arguments = getArguments();
        if (arguments != null) {
            String url = arguments.getString("web_url");
            pageTag = arguments.getString("page_tag");
            String titleBar = arguments.getString("web_title");

            // For each of the three known tags, a non-empty web_title overrides the tag's default
            // string; any other tag leaves the panel text as laid out, but the URL is still
            // loaded.
            switch (pageTag) {
                case "guide_operating_page_learn_basic_operations":
                    showTitleHint(TextUtils.isEmpty(titleBar) ? getString(R.string.guide_basic_operations) : titleBar);
                    break;

                case "guide_operating_page_take_photo_and_videos":
                    showTitleHint(TextUtils.isEmpty(titleBar) ? getString(R.string.guide_photo_video) : titleBar);
                    break;

                case "guide_operating_page_ai_voice_assistant":
                    binding.panel.messageText.setVisibility(View.GONE);
                    binding.panel.titleText.setText(TextUtils.isEmpty(titleBar) ? getString(R.string.guide_voice_assistant) : titleBar);
                    break;
            }
            binding.webView.loadUrl(url);
        }

        // Resolved from the navigation host that contains this fragment.
        navController = NavHostFragment.findNavController(this);
        binding.panel.confirmButton.setOnClickListener(new GuideOperatingWebClickListener(this, 0));
        binding.panel.messageText.setOnClickListener(new GuideOperatingWebClickListener(this, 1));
        return binding.getRoot();
    }

    @Override
    public final void onPause() {
        // webView is only assigned in onCreateView, so these lifecycle calls check it first.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            // Order matters: children are cleared and the client dropped so no further callbacks
            // reach this fragment; the view is removed from its parent; only then is it destroyed.
            webView.removeAllViews();
            webView.setWebViewClient(null);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }
}

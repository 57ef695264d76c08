/*
 * Holds the state of a WebView custom-view (fullscreen) session and undoes it in exitFullscreen.
 * Undoing it means forcing portrait, reapplying the saved window flags, removing the custom view
 * and hiding its container, telling the WebChromeClient callback that the view is hidden, and
 * showing the WebView again. The work runs only while customView is non-null, and customView is
 * cleared at the end, so repeat calls do nothing.
 */
package app.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;

import android.util.Pair;

/**
 * webView 全屏业务
 *
 */
public final class FullscreenHelper {

    public FragmentActivity activity;
    public WebView webView;

    /**
     * 自定义视图和全屏模式下需要的
     */
    public FrameLayout customViewContainer;
    public android.view.View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    // 上一个 window flags
    public HashSet<Pair> windowFlags;

    // 退出全屏：恢复竖屏和 window flags，移除自定义视图，重新显示 WebView。
    public final void exitFullscreen() {

        if (this.customView != null) {

            // 如果之前不是竖屏，要恢复成竖屏。
            Activity activity = this.activity;
            if (activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // 恢复原来的 window flags
            if (!this.windowFlags.isEmpty()) {
                for (Pair window : this.windowFlags) {
                    // setFlags takes (flags, mask), so each pair keeps the mask in first and the
                    // flag values in second. For example, the pair (FLAG_FULLSCREEN, 0) clears
                    // fullscreen.
                    activity.getWindow().setFlags((Integer) window.second, (Integer) window.first);
                }
                // Cleared so that a later exit does not reapply stale flags.
                this.windowFlags.clear();
            }

            this.customView.setVisibility(android.view.View.GONE);
            if (this.customViewContainer != null && this.customView != null) {
                this.customViewContainer.removeView(this.customView);
            }

            if(this.customViewContainer != null){
                this.customViewContainer.setVisibility(android.view.View.GONE);
            }

            // 通知 WebView 自定义视图已隐藏
            if (this.customViewCallback != null) {
                // Runs after the view is detached, so the WebView learns fullscreen has ended only
                // once the view is gone.
                this.customViewCallback.onCustomViewHidden();
            }
            this.customView = null;

            if(this.webView != null){
                this.webView.setVisibility(android.view.View.VISIBLE);
            }
        }

    }

}

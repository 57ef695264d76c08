/*
 * Runs layout or network-state work on the select activity, chosen by kind. Kind 0 keeps the page
 * container's bottom margin equal to the top panel's height plus 16dp. Every other kind refreshes
 * the activity's network state, as NetworkStateCallback does when it posts kind 1.
 */
package com.dravelio.glasses.home.media.videobuilder;


import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class VideoBuilderLayoutRunnable implements Runnable {
    public final int kind;
    public final VideoBuilderSelectActivity activity;

    public VideoBuilderLayoutRunnable(VideoBuilderSelectActivity videoBuilderSelectActivity, int kind) {
        this.kind = kind;
        this.activity = videoBuilderSelectActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoBuilderSelectActivity selectActivity = this.activity;
        switch (this.kind) {
            case 0:
                ViewGroup.LayoutParams layoutParams = selectActivity.binding.pageContainer.getLayoutParams();
                // Layout params of any other type are left unchanged.
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
                    // keep the page container 16dp above the top panel's height
                    int height = selectActivity.binding.topPanel.getHeight() + Math.round(selectActivity.getResources().getDisplayMetrics().density * 16.0f);
                    // setLayoutParams is called only when the margin changes, so repeated runs
                    // request no new layout.
                    if (frameParams.bottomMargin != height) {
                        frameParams.bottomMargin = height;
                        selectActivity.binding.pageContainer.setLayoutParams(frameParams);
                        return;
                    }
                    return;
                }
                return;
            default:
                selectActivity.updateNetworkState();
                return;
        }
    }
}

/*
 * Fits the activity's video view inside a container at a fixed width-to-height ratio, run as a
 * posted Runnable. It takes the container's size minus padding, keeps the dimension that limits
 * the fit, derives the other from the ratio, and writes both into the video view's layout params.
 */
package com.dravelio.glasses.home.media.videobuilder;


import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class AspectRatioRunnable implements Runnable {
    public final VideoBuilderTemplateActivity activity;
    public final FrameLayout container;
    public final float aspectRatio;

    public AspectRatioRunnable(VideoBuilderTemplateActivity videoBuilderTemplateActivity, FrameLayout frameLayout, float f) {
        this.activity = videoBuilderTemplateActivity;
        this.container = frameLayout;
        this.aspectRatio = f;
    }

    @Override
    public final void run() {
        int initMarker = VideoBuilderTemplateActivity.INIT_MARKER;
        VideoBuilderTemplateActivity videoBuilderTemplateActivity = this.activity;
        videoBuilderTemplateActivity.getClass();
        FrameLayout container = this.container;
        int width = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        int height = container.getHeight() - container.getPaddingTop() - container.getPaddingBottom();
        // If no room is left after padding, the layout params are left untouched.
        if (width > 0 && height > 0) {
            float aspectRatio = this.aspectRatio;
            // Example: a 1000x1000 area with ratio 1.5 is limited by width, so height becomes
            // round(1000 / 1.5) = 667. With ratio 0.5, width becomes round(1000 * 0.5) = 500.
            if (aspectRatio > (float) width / (float) height) {
                height = Math.round(width / aspectRatio);
            } else {
                width = Math.round(height * aspectRatio);
            }
            ViewGroup.LayoutParams layoutParams = videoBuilderTemplateActivity.binding.videoView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            videoBuilderTemplateActivity.binding.videoView.setLayoutParams(layoutParams);
        }
    }
}

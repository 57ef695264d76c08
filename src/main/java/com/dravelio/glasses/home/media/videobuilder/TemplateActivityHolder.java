/*
 * Keeps one template activity reference, fixed at construction and never reassigned afterwards.
 */
package com.dravelio.glasses.home.media.videobuilder;

public final class TemplateActivityHolder {
    public final VideoBuilderTemplateActivity activity;

    public TemplateActivityHolder(VideoBuilderTemplateActivity videoBuilderTemplateActivity) {
        this.activity = videoBuilderTemplateActivity;
    }
}

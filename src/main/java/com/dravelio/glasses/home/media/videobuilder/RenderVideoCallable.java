/*
 * Renders the full video for the builder activity as a Callable. It reuses or builds the
 * activity's clip analysis and turns the template, clips, audio selections and name into an export
 * request. It then compiles a render plan at the given ratio and returns whatever the render
 * engine produces.
 */
package com.dravelio.glasses.home.media.videobuilder;

import media.render.VideoRenderEngine;

import app.media.MediaUtils;
import media.model.ExportRequest;
import media.model.VideoTemplate;
import app.binding3.RenderPlanCompiler;
import app.avi.util.CommonHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RenderVideoCallable implements Callable {
    public final VideoBuilderTemplateActivity activity;
    public final List media;
    public final VideoTemplate template;
    public final TripleKey audioSelections;
    public final String name;
    public final String templatePath;
    public final float ratio;

    public RenderVideoCallable(VideoBuilderTemplateActivity videoBuilderTemplateActivity, List list, VideoTemplate videoTemplate, TripleKey activeAudioSelections, String str, String str2, float f) {
        this.activity = videoBuilderTemplateActivity;
        this.media = list;
        this.template = videoTemplate;
        this.audioSelections = activeAudioSelections;
        this.name = str;
        this.templatePath = str2;
        this.ratio = f;
    }

    @Override
    public final Object call() throws IOException {
        int initMarker = VideoBuilderTemplateActivity.INIT_MARKER;
        VideoBuilderTemplateActivity videoBuilderTemplateActivity = this.activity;
        List list = this.media;
        ArrayList arrayList = videoBuilderTemplateActivity.clipSelections;
        // Clip analysis runs once and is stored on the activity for later renders; a null or empty
        // list triggers a fresh analysis.
        if (arrayList == null || arrayList.isEmpty()) {
            arrayList = MediaUtils.analyzeAssets(list);
            videoBuilderTemplateActivity.clipSelections = arrayList;
        }
        // Unlike kind 0 in VideoBuildTask, this passes the audio selections, false as the fourth
        // argument, and later a ratio.
        ExportRequest exportRequest = CommonHelpers.buildTimeline(this.template, arrayList, this.audioSelections, false, this.name);
        String str = this.templatePath;
        float f = this.ratio;
        // The template path is used only if it is non-empty and names an existing file; otherwise
        // the untagged plan compiler is used.
        return VideoRenderEngine.render(str == null || str.isEmpty() || !new File(str).exists() ? RenderPlanCompiler.compileRenderPlan(videoBuilderTemplateActivity, exportRequest, Float.valueOf(f)) : RenderPlanCompiler.compileRenderPlanTagged(videoBuilderTemplateActivity, exportRequest, str, Float.valueOf(f)));
    }
}

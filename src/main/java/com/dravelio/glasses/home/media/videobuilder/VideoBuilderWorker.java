/*
 * Media work for the select screen runs as a Callable on an io thread, with `kind` choosing the
 * branch. Kind 0 imports picker URIs one at a time, counts failures and returns a MediaSelection.
 * Any other kind renders: it analyzes the selected paths and builds a timeline from the first
 * template. It renders that timeline into a cache file of prepared material, then renders a
 * preview from a second timeline tied to that file. It logs stage timings and returns both results
 * as a BuildResult. Any exception thrown here reaches the observer's error callback through
 * Observable.fromCallable.
 */
package com.dravelio.glasses.home.media.videobuilder;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import media.render.VideoRenderEngine;

import app.media.MediaUtils;
import app.avi.util.CommonHelpers;
import app.log.AppLog;
import logutil.LogHelper;
import media.model.VideoProject;
import media.model.VideoTemplate;
import app.binding3.RenderPlanCompiler;
import text.StringUtils;
import video.template.VideoTemplateParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class VideoBuilderWorker implements Callable {
    public final int kind;
    public final VideoBuilderSelectActivity activity;
    public final ArrayList items;

    public VideoBuilderWorker(VideoBuilderSelectActivity videoBuilderSelectActivity, ArrayList itemList, int kind) {
        this.kind = kind;
        this.activity = videoBuilderSelectActivity;
        this.items = itemList;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        switch (this.kind) {
            case 0: {
                Context applicationContext = this.activity.getApplicationContext();
                ArrayList uris = this.items;
                ArrayList importedItems = new ArrayList();
                int failedCount = 0;
                int index = 0;
                while (index < uris.size()) {
                    Uri uri = (Uri) uris.get(index);
                    // Each failure is caught per item, so one bad URI does not stop the rest.
                    try {
                        importedItems.add(SystemGalleryImporter.importFromPicker(applicationContext, uri));
                    } catch (Exception e) {
                        failedCount++;
                        LogHelper.logException(e, StringUtils.wrap(index, "Import picker media failed at index ", ": "), "SystemGalleryImporter");
                    }
                    index++;
                }
                // For example, 5 URIs with 2 failures give MediaSelection(2, three imported
                // items).
                return new MediaSelection(failedCount, importedItems);
            }
            default: {
                VideoBuilderSelectActivity videoBuilderSelectActivity = this.activity;
                ArrayList paths = this.items;
                long startTime = SystemClock.elapsedRealtime();
                ArrayList analyzedAssets = MediaUtils.analyzeAssets(paths);
                ArrayList loadedTemplates = VideoTemplateParser.loadTemplates(videoBuilderSelectActivity);
                // Only the first template is used; an empty list throws, ending the task through
                // the error path.
                VideoTemplate videoTemplate = loadedTemplates.isEmpty() ? null : (VideoTemplate) loadedTemplates.get(0);
                if (videoTemplate == null) {
                    throw new IOException("No template found");
                }
                // This pass builds the timeline with the fourth argument false; the preview pass
                // below uses true and the prepared file's path.
                VideoProject renderPlan = RenderPlanCompiler.compileRenderPlan(videoBuilderSelectActivity, CommonHelpers.buildTimeline(videoTemplate, analyzedAssets, null, false, null), null);
                File file = new File(videoBuilderSelectActivity.getCacheDir(), "video_builder");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The wall-clock millisecond suffix gives each build a distinct file name.
                File preparedFile = new File(file, "prepared_material_" + System.currentTimeMillis() + ".mp4");
                long planTime = SystemClock.elapsedRealtime();
                File tempFile = VideoRenderEngine.tempFileFor(preparedFile.getAbsolutePath());
                String absolutePath;
                // Rendering goes to a temp file that is then moved into place; finally deletes the
                // temp whether rendering succeeds or throws.
                try {
                    String outputPath = VideoRenderEngine.render(renderPlan, tempFile);
                    VideoRenderEngine.moveTo(new File(outputPath), preparedFile);
                    absolutePath = preparedFile.getAbsolutePath();
                } finally {
                    VideoRenderEngine.delete(tempFile);
                }
                long prepareTime = SystemClock.elapsedRealtime();
                VideoProject previewPlan = RenderPlanCompiler.compileRenderPlanTagged(videoBuilderSelectActivity, CommonHelpers.buildTimeline(videoTemplate, analyzedAssets, null, true, null), absolutePath, null);
                long previewPlanTime = SystemClock.elapsedRealtime();
                // The preview render takes no output file; its returned string becomes
                // BuildResult.description.
                String previewResult = VideoRenderEngine.render(previewPlan);
                long encodeTime = SystemClock.elapsedRealtime();
                // For example, timestamps 0, 300, 2300, 2400 and 3400 ms log stages of 300, 2000,
                // 100 and 1000 ms and a total of 3400.
                AppLog.logDebug("VideoBuilderSelect",
                        StringUtils.wrapLong(planTime - startTime, "素材拼接到编辑预览: 分析/规划=", "ms, 拼接(executePrepare)=")
                        .append(prepareTime - planTime)
                        .append("ms, 预览规划/编译=")
                        .append(previewPlanTime - prepareTime)
                        .append("ms, 首预览编码=")
                        .append(encodeTime - previewPlanTime)
                        .append("ms, 进入页面前合计=")
                        .append(encodeTime - startTime)
                        .append("ms, 片段数=")
                        .append(paths.size()).toString());
                return new BuildResult(absolutePath, previewResult);
            }
        }
    }
}

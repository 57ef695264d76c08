/*
 * Runs background work for one of two jobs, chosen by kind at construction: kind 0 renders a video
 * from a template for the video builder activity, and kind 1 enhances a photo through an
 * EnhanceEngine. Each constructor stores its inputs in the shared owner, source, target, name and
 * extra fields. call() casts them back according to kind, so the fields only make sense together
 * with the constructor that set them. The video job fills the activity's clipSelections on first
 * use, builds a timeline and returns the render engine's result. The photo job resolves
 * parameters, loads the native library, logs runtime details, processes the file and returns the
 * AtomSizeInfo.
 */
package com.dravelio.glasses.home.media.videobuilder;

import media.render.VideoRenderEngine;
import com.dravelio.glasses.media.MediaException;
import com.dravelio.glasses.media.PhotoProcessor;
import com.dravelio.glasses.media.internal.MoycvNative;

import task.TaskArguments;
import app.dialog.DialogAction;
import nativestate.RuntimeState;
import app.log.AppLog;
import app.media.MediaUtils;
import media.model.ExportRequest;
import media.model.VideoTemplate;
import app.parameters.MoycvParameters;
import app.parameters.EnhanceEngine;
import app.parameters.ParameterFingerprint;
import app.reminder.StateNames;
import app.binding3.RenderPlanCompiler;
import media.runtime.AtomSizeInfo;
import media.runtime.NativeRuntime;
import app.avi.util.CommonHelpers;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class VideoBuildTask implements Callable {
    public final int kind;
    /**
     * Holds the activity for kind 0 and the EnhanceEngine for kind 1.
     */
    public final Object owner;
    /**
     * Holds the asset list for kind 0 and the input File for kind 1.
     */
    public final Object source;
    /**
     * Holds the VideoTemplate for kind 0 and the output File for kind 1.
     */
    public final Object target;
    /**
     * Passed to buildTimeline for kind 0; used as the key into the engine's bindings for kind 1.
     */
    public final String name;
    /**
     * Holds the preview template path for kind 0 and the DialogAction for kind 1.
     */
    public final Object extra;

    public VideoBuildTask(VideoBuilderTemplateActivity videoBuilderTemplateActivity, List list, VideoTemplate videoTemplate, String str, String previewTemplatePath) {
        this.kind = 0;
        this.owner = videoBuilderTemplateActivity;
        this.source = list;
        this.target = videoTemplate;
        this.name = str;
        this.extra = previewTemplatePath;
    }

    public VideoBuildTask(EnhanceEngine enhanceEngine, String str, File file, File file2, DialogAction dialogAction) {
        this.kind = 1;
        this.owner = enhanceEngine;
        this.name = str;
        this.source = file;
        this.target = file2;
        this.extra = dialogAction;
    }

    @Override
    public final Object call() throws MediaException, IOException, NoSuchAlgorithmException {
        Object extra = this.extra;
        Object target = this.target;
        Object source = this.source;
        String name = this.name;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                int initMarker = VideoBuilderTemplateActivity.INIT_MARKER;
                VideoBuilderTemplateActivity videoBuilderTemplateActivity = (VideoBuilderTemplateActivity) owner;
                List list = (List) source;
                VideoTemplate videoTemplate = (VideoTemplate) target;
                // clipSelections keeps the analyzed assets on the activity. When it is null or
                // empty the list is analyzed again and the result is stored, so later builds skip
                // the analysis.
                ArrayList arrayList = videoBuilderTemplateActivity.clipSelections;
                if (arrayList == null || arrayList.isEmpty()) {
                    arrayList = MediaUtils.analyzeAssets(list);
                    videoBuilderTemplateActivity.clipSelections = arrayList;
                }
                ExportRequest exportRequest = CommonHelpers.buildTimeline(videoTemplate, arrayList, null, true, name);
                String str = (String) extra;
                // A non-empty path to an existing file selects the tagged plan that uses that
                // file. A null, empty or missing path falls back to the plain plan.
                if (str == null || str.isEmpty() || !new File(str).exists()) {
                    return VideoRenderEngine.render(RenderPlanCompiler.compileRenderPlan(videoBuilderTemplateActivity, exportRequest, null));
                } else {
                    return VideoRenderEngine.render(RenderPlanCompiler.compileRenderPlanTagged(videoBuilderTemplateActivity, exportRequest, str, null));
                }
            default:
                EnhanceEngine enhanceEngine = (EnhanceEngine) owner;
                ParameterFingerprint runtimeBinding = (ParameterFingerprint) enhanceEngine.bindings.get(name);
                // If a binding exists for name, parameters are looked up by its fingerprint;
                // otherwise the engine's defaults apply.
                MoycvParameters effectiveParameters = runtimeBinding == null ? enhanceEngine.defaultParameters() : (MoycvParameters) enhanceEngine.parametersByFingerprint.get(runtimeBinding.computeFingerprint());
                NativeRuntime nativeRuntime = effectiveParameters.getParameters();
                RuntimeState packageDiagnostics = nativeRuntime.getState();
                // runtimeCapabilities is a native call, so the library is loaded first.
                MoycvNative.load();
                // The first three entries are logged in the form library=a.b.c, both before and
                // after processing.
                long[] capabilities = MoycvNative.runtimeCapabilities();
                String tag = "MoycvParameters";
                StringBuilder sb = new StringBuilder();
                sb.append("photo begin library=");
                sb.append(capabilities[0]);
                sb.append(".");
                sb.append(capabilities[1]);
                sb.append(".");
                sb.append(capabilities[2]);
                sb.append(", backend=");
                sb.append("CPU");
                sb.append(", source=");
                sb.append(packageDiagnostics.source);
                sb.append(", package=");
                sb.append((String) packageDiagnostics.packageName);
                sb.append(", generation=");
                sb.append(packageDiagnostics.generation);
                sb.append(", trustedBinding=");
                // True only when a binding was found for name.
                sb.append(runtimeBinding != null);
                AppLog.logDebug(tag, sb.toString());
                // The request reuses the runtime made above, with no package JSON or file.
                TaskArguments request = new TaskArguments();
                request.third = nativeRuntime;
                request.first = null;
                request.second = null;
                // The source and target files and the DialogAction come straight from the
                // constructor. The request built above carries the runtime.
                AtomSizeInfo atomSizeInfo = PhotoProcessor.processPhoto((File) source, (File) target, request, (DialogAction) extra);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("photo completed library=");
                sb2.append(capabilities[0]);
                sb2.append(".");
                sb2.append(capabilities[1]);
                sb2.append(".");
                sb2.append(capabilities[2]);
                sb2.append(", backend=");
                sb2.append("CPU");
                sb2.append(", source=");
                sb2.append(packageDiagnostics.source);
                sb2.append(", width=");
                // The result's type, minHeaderSize and size fields are logged under the width,
                // height and elapsedMs labels.
                sb2.append(atomSizeInfo.type);
                sb2.append(", height=");
                sb2.append(atomSizeInfo.minHeaderSize);
                sb2.append(", elapsedMs=");
                StateNames.logLongWithBuilder(sb2, atomSizeInfo.size, tag);
                return atomSizeInfo;
        }
    }
}

package com.dravelio.glasses.home.media.videobuilder;

import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;
import android.widget.FrameLayout;

/**
 * Static wrappers over platform rendering calls. RenderEffect requires API 31 or higher, and
 * applyTransactionOnDraw requires API 33.
 */
public abstract class RenderEffects {
    public static RenderEffect createBlurEffect(float radiusX, float radiusY, RenderEffect inputEffect) {
        // CLAMP repeats edge pixels, so the blur does not fade to transparent at the borders.
        return RenderEffect.createBlurEffect(radiusX, radiusY, inputEffect, Shader.TileMode.CLAMP);
    }

    public static void applyRenderEffect(RenderNode renderNode, RenderEffect renderEffect) {
        renderNode.setRenderEffect(renderEffect);
    }

    public static void applyTransaction(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction) {
        attachedSurfaceControl.applyTransactionOnDraw(transaction);
    }

    public static void clearRenderEffect(FrameLayout layout) {
        // Passing null removes any effect set on the layout.
        layout.setRenderEffect(null);
    }
}

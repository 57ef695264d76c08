/*
 * Static wrappers over Android's blur and surface APIs for the builder screens. The no-argument
 * blur uses PANEL_BLUR_RADIUS on both axes with no input effect, and clearRenderEffect removes any
 * effect by setting null.
 */
package com.dravelio.glasses.home.media.videobuilder;

import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;
import android.view.View;

public abstract class RenderEffects {
    // The builder screens' panel blur in preview mode; the code names no radius, so 20 px is this
    // build's choice.
    public static final float PANEL_BLUR_RADIUS = 20f;

    public static RenderEffect createBlurEffect() {
        return createBlurEffect(PANEL_BLUR_RADIUS, PANEL_BLUR_RADIUS, null);
    }

    public static RenderEffect createBlurEffect(float radiusX, float radiusY, RenderEffect inputEffect) {
        // CLAMP extends the edge pixels outward, so the blur does not fade to transparent at the
        // view's borders.
        return RenderEffect.createBlurEffect(radiusX, radiusY, inputEffect, Shader.TileMode.CLAMP);
    }

    public static void applyRenderEffect(RenderNode renderNode, RenderEffect renderEffect) {
        renderNode.setRenderEffect(renderEffect);
    }

    public static void applyTransaction(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction) {
        // The transaction is applied together with the next frame this surface draws, not
        // immediately.
        attachedSurfaceControl.applyTransactionOnDraw(transaction);
    }

    public static void clearRenderEffect(View layout) {
        layout.setRenderEffect(null);
    }
}

/*
 * Builds and updates a MaterialButton's background from stored shape, tint, stroke, ripple and
 * inset settings. updateBackground assembles a RippleDrawable whose content is an InsetDrawable
 * around a two-layer LayerDrawable and whose mask is materialShapeDrawable. The layer below is a
 * surface shape and the layer above is the tinted background shape, and the ripple is installed on
 * the button. getMaterialShape and getInnerShape walk that same layer layout back to the shapes,
 * so setShapeAppearance and updateStrokeColors can change them in place without a rebuild. Both
 * lookups return null until updateBackground has run.
 */
package app.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import app.graphics.TintHelper;
import app.ripple.RippleColors;
import app.shape.ShapeAware;
import app.shape.ShapeModel;
import app.shape.ShapedDrawable;
import app.shape.ShapedDrawableState;
import com.google.android.material.color.MaterialColors;
import app.view.ViewCompatHelper;

import com.google.android.material.button.MaterialButton;

import java.util.WeakHashMap;

public final class MaterialButtonHelper {
    /**
     * Insets on each side of the InsetDrawable that wraps the background layers. updatePadding
     * also rewrites top and bottom.
     */
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public int cornerSize;
    /**
     * updateBackground and updateStrokeColors both write cornerRadius into shapeState.width of the
     * background and surface shapes.
     */
    public int cornerRadius;
    public PorterDuff.Mode backgroundTintMode;
    public ColorStateList backgroundTint;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    /**
     * Mask of the ripple, tinted -1 (opaque white). Each updateBackground call replaces it.
     */
    public ShapedDrawable materialShapeDrawable;
    public boolean checkable;
    public RippleDrawable rippleDrawable;
    public int strokeWidth;
    /**
     * When true, the surface shape's stroke takes its color from a theme attribute; otherwise its
     * stroke color is 0.
     */
    public boolean drawSurfaceStroke = false;
    /**
     * While true, updatePadding keeps the current background and only shifts the padding.
     */
    public boolean checked = false;
    public boolean radiusSet = false;
    public boolean enabledBackground = true;
    public final MaterialButton button;
    public ShapeModel shapeAppearance;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeModel shapeModel) {
        this.button = materialButton;
        this.shapeAppearance = shapeModel;
    }

    /**
     * A ripple built by updateBackground has two layers, the content and the mask, so this returns
     * layer 1, the mask. A third layer, when one exists, is returned instead.
     */
    public final ShapeAware getInnerShape() {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 1) {
            if (this.rippleDrawable.getNumberOfLayers() > 2) {
                return (ShapeAware)this.rippleDrawable.getDrawable(2);
            }
            return (ShapeAware)this.rippleDrawable.getDrawable(1);
        }
        return null;
    }

    /**
     * Unwraps ripple layer 0, the InsetDrawable, to its LayerDrawable. It returns index 0 for the
     * surface shape or index 1 for the background shape, and null before any background exists.
     */
    public final ShapedDrawable getMaterialShape(boolean surface) {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 0) {
            return (ShapedDrawable)((LayerDrawable)((InsetDrawable)this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
        }
        return null;
    }

    /**
     * The model is stored first so that a later updateBackground uses it, then pushed into each
     * shape that already exists.
     */
    public final void setShapeAppearance(ShapeModel shapeModel) {
        this.shapeAppearance = shapeModel;
        if (this.getMaterialShape(false) != null) {
            this.getMaterialShape(false).setShapeAppearanceModel(shapeModel);
        }
        if (this.getMaterialShape(true) != null) {
            this.getMaterialShape(true).setShapeAppearanceModel(shapeModel);
        }
        if (this.getInnerShape() != null) {
            this.getInnerShape().setShapeAppearanceModel(shapeModel);
        }
    }

    public final void updatePadding(int top, int bottom) {
        WeakHashMap viewMap = ViewCompatHelper.viewMap;
        MaterialButton materialButton = this.button;
        int paddingStart = materialButton.getPaddingStart();
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = materialButton.getPaddingEnd();
        int paddingBottom = materialButton.getPaddingBottom();
        // The old insets are kept so padding moves by the difference. For example, insetTop going
        // from 4 to 10 with a top padding of 12 gives 18.
        int oldTop = this.insetTop;
        int oldBottom = this.insetBottom;
        this.insetBottom = bottom;
        this.insetTop = top;
        // Padding was read before this rebuild, so the shift starts from the padding that existed
        // before the new background was installed.
        if (!this.checked) {
            this.updateBackground();
        }
        // Start and end padding are passed back unchanged; only top and bottom move by their inset
        // deltas.
        materialButton.setPaddingRelative(paddingStart, paddingTop + top - oldTop, paddingEnd, paddingBottom + bottom - oldBottom);
    }

    /**
     * Each call creates new shapes, a new mask and a new ripple and replaces the button's
     * background. Shapes obtained earlier from getMaterialShape or getInnerShape are then no
     * longer the ones drawn.
     */
    public final void updateBackground() {
        ShapedDrawable backgroundShape = new ShapedDrawable(this.shapeAppearance);
        MaterialButton materialButton = this.button;
        backgroundShape.initialize(materialButton.getContext());
        TintHelper.applyTintList(backgroundShape, this.backgroundTint);
        PorterDuff.Mode tintMode = this.backgroundTintMode;
        // The tint mode is applied only when one is set.
        if (tintMode != null) {
            TintHelper.applyTintMode(backgroundShape, tintMode);
        }
        float width = this.cornerRadius;
        ColorStateList stroke = this.strokeColor;
        backgroundShape.shapeState.width = width;
        backgroundShape.invalidateSelf();
        ShapedDrawableState backgroundState = backgroundShape.shapeState;
        // Stroke color is compared by reference, and onStateChange runs only when it changes, so
        // the new list is resolved against the drawable's current state.
        if (backgroundState.strokeColor != stroke) {
            backgroundState.strokeColor = stroke;
            backgroundShape.onStateChange(backgroundShape.getState());
        }
        ShapedDrawable surfaceShape = new ShapedDrawable(this.shapeAppearance);
        // The surface fill is tinted 0, fully transparent, so only its stroke can show.
        surfaceShape.setTint(0);
        float surfaceWidth = this.cornerRadius;
        int surfaceColor = this.drawSurfaceStroke ? MaterialColors.getColor(materialButton, 2130968981) : 0;
        surfaceShape.shapeState.width = surfaceWidth;
        surfaceShape.invalidateSelf();
        ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceColor);
        ShapedDrawableState surfaceState = surfaceShape.shapeState;
        if (surfaceState.strokeColor != surfaceStroke) {
            surfaceState.strokeColor = surfaceStroke;
            surfaceShape.onStateChange(surfaceShape.getState());
        }
        // The mask uses the same shape model as the visible layers, so the ripple is bounded by
        // the button's shape.
        TintHelper.applyTint(this.materialShapeDrawable = new ShapedDrawable(this.shapeAppearance), -1);
        ColorStateList rippleColors = RippleColors.sanitize(this.rippleColor);
        // The surface is layer 0, drawn beneath the background at layer 1. getMaterialShape
        // depends on this index order.
        Drawable[] layers = {surfaceShape, backgroundShape};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int insetLeft = this.insetLeft;
        int insetTop = this.insetTop;
        int insetRight = this.insetRight;
        int insetBottom = this.insetBottom;
        // Only the visible layers are inset; the mask passed to the ripple is not.
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
        ShapedDrawable mask = this.materialShapeDrawable;
        RippleDrawable ripple = new RippleDrawable(rippleColors, insetDrawable, mask);
        this.rippleDrawable = ripple;
        materialButton.setInternalBackground(ripple);
        // Stroke width is applied after installation, and the shape's state is set from the
        // button's drawable state so state-dependent colors resolve at once.
        ShapedDrawable strokeShape = this.getMaterialShape(false);
        if (strokeShape != null) {
            strokeShape.applyWidth(this.strokeWidth);
            strokeShape.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Reapplies width and stroke colors to the existing shapes with the same rules as
     * updateBackground. Before any background exists it does nothing.
     */
    public final void updateStrokeColors() {
        ShapedDrawable backgroundShape = this.getMaterialShape(false);
        ShapedDrawable surfaceShape = this.getMaterialShape(true);
        if (backgroundShape != null) {
            float width = this.cornerRadius;
            ColorStateList stroke = this.strokeColor;
            backgroundShape.shapeState.width = width;
            backgroundShape.invalidateSelf();
            ShapedDrawableState backgroundState = backgroundShape.shapeState;
            if (backgroundState.strokeColor != stroke) {
                backgroundState.strokeColor = stroke;
                backgroundShape.onStateChange(backgroundShape.getState());
            }
            // The surface shape is updated only inside the background branch; both shapes come
            // from the same LayerDrawable.
            if (surfaceShape != null) {
                width = this.cornerRadius;
                int surfaceColor = this.drawSurfaceStroke ? MaterialColors.getColor(this.button, 2130968981) : 0;
                surfaceShape.shapeState.width = width;
                surfaceShape.invalidateSelf();
                ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceColor);
                ShapedDrawableState surfaceState = surfaceShape.shapeState;
                if (surfaceState.strokeColor != surfaceStroke) {
                    surfaceState.strokeColor = surfaceStroke;
                    surfaceShape.onStateChange(surfaceShape.getState());
                }
            }
        }
    }
}

/*
 * Lets the user zoom and pan the image under the crop box with a pinch gesture. onScaleBegin
 * stores the starting focus point in the crop view, and each onScale call moves the image by how
 * far the focus has moved since then, rescales it around the new focus, and saves that focus for
 * the next call. onScaleBegin must therefore run first, and it and onScale share the crop view's
 * focus fields.
 */
package com.dravelio.glasses.home.media.imageeditor;

import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import text.Strings;

public final class CropScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ImageCropView cropView;

    public CropScaleListener(ImageCropView cropView) {
        this.cropView = cropView;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        cropView.scaleFocusX = detector.getFocusX();
        cropView.scaleFocusY = detector.getFocusY();
        return true;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        float dx = focusX - cropView.scaleFocusX;
        float dy = focusY - cropView.scaleFocusY;
        // Nothing changes while either rectangle is empty, since a zero fitted width would make
        // currentScale divide by zero.
        RectF crop = cropView.fittedImageRect;
        RectF cropRect = cropView.cropRect;
        if (!crop.isEmpty() && !cropRect.isEmpty()) {
            RectF imageRect = cropView.imageRect;
            float currentDisplayedW = imageRect.width();
            // The zoom is measured against the fitted rectangle, so 1 means the image just fits.
            // For example, a displayed width of 1000 over a fitted width of 500 gives 2.
            float currentScale = currentDisplayedW / crop.width();
            // 最大缩放：裁剪框在原图中至少保留 100 像素
            float maxScale = Math.max(1f,
                    Math.min(cropRect.width() * cropView.bitmap.getWidth() / (crop.width() * 100f),
                            cropRect.height() * cropView.bitmap.getHeight() / (crop.height() * 100f)));
            // For example, with a cropRect width of 400, a bitmap width of 2000 and a fitted width
            // of 500, the width limit is 400*2000/(500*100) = 16. The height limit is worked out
            // the same way, and the smaller of the two is used, but never less than 1.
            float requested = ImageEditor.clamp(
                    currentScale * detector.getScaleFactor(), 1f, maxScale);
            // This is the ratio applied to the current rectangle. At currentScale 2 with a pinch
            // factor of 1.5, requested is 3 and the delta is 1.5, unless the clamp cut it down.
            float scaleDelta = requested / currentScale;
            // The pan is applied before the scaling, so the scaling works on the moved rectangle
            // around the current focus.
            imageRect.offset(dx, dy);
            imageRect.set(
                    Strings.scaleAround(imageRect.left, focusX, scaleDelta, focusX),
                    Strings.scaleAround(imageRect.top, focusY, scaleDelta, focusY),
                    Strings.scaleAround(imageRect.right, focusX, scaleDelta, focusX),
                    Strings.scaleAround(imageRect.bottom, focusY, scaleDelta, focusY));
            // The pan and the zoom can leave the image short of covering the crop box, so it is
            // clamped after both.
            cropView.clampImageToCrop();
            cropView.invalidate();
        }
        // The focus is stored even when nothing was changed, so the next delta is measured from
        // this event and not from an older one.
        cropView.scaleFocusX = focusX;
        cropView.scaleFocusY = focusY;
        return true;
    }
}

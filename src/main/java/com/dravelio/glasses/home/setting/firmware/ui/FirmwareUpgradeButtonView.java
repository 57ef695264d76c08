/*
 * Draws a pill-shaped firmware upgrade button whose look depends on upgradeState, buttonText and
 * progress. Each setter normalizes its input and calls invalidate. onDraw rebuilds the bounds and
 * rounded outline each frame and picks a style by state: a progress bar with two-tone text, an
 * outlined muted look for the latest and succeeded states, black for failed, and a gradient fill
 * otherwise. drawButtonText centers the text for every style, taking either a gradient shader or a
 * solid color.
 */
package com.dravelio.glasses.home.setting.firmware.ui;

import app.firmware.update.UpgradeStatus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class FirmwareUpgradeButtonView extends View {
    /**
     * These three colors are the left, middle and right stops (positions 0, 0.5 and 1) for every
     * gradient this view draws.
     */
    public static final int gradientStartColor = Color.rgb(0xFD, 0xC8, 0x91);
    public static final int gradientMidColor = Color.rgb(0xC8, 0x95, 0xFC);
    public static final int gradientEndColor = Color.rgb(0x88, 0x96, 0xFE);

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded edges and the text.
     */
    public final Paint fillPaint = new Paint(1);
    public final Paint strokePaint = new Paint(1);
    public final Paint textPaint = new Paint(1);
    /**
     * Reused on every draw to avoid allocating during onDraw, and recomputed at the start of each
     * draw.
     */
    public final RectF bounds = new RectF();
    public final Path outlinePath = new Path();
    public final float strokeWidth;

    public UpgradeStatus upgradeState = UpgradeStatus.UPGRADE_LATEST;
    public String buttonText = "";
    public int progress = 0;

    public FirmwareUpgradeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A 1dp stroke, for example 3px at density 3.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The 14sp text follows the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, getResources().getDisplayMetrics()));
    }

    public void setFirmwareButtonState(UpgradeStatus state) {
        upgradeState = (state != null) ? state : UpgradeStatus.UPGRADE_LATEST;
        invalidate();
    }

    public void setFirmwareButtonText(String text) {
        buttonText = (text != null) ? text : "";
        setContentDescription(buttonText);
        invalidate();
    }

    public void setFirmwareButtonProgress(Integer value) {
        // Clamps to 0..100, so 150 becomes 100, -5 becomes 0 and null becomes 0.
        progress = (value != null) ? Math.max(0, Math.min(100, value)) : 0;
        invalidate();
    }

    /**
     * Spans the current bounds horizontally, so it relies on onDraw having set bounds first;
     * before that the gradient would have zero width.
     */
    public final LinearGradient createGradient() {
        float l = bounds.left;
        float r = bounds.right;
        int[] colors = {gradientStartColor, gradientMidColor, gradientEndColor};
        float[] positions = {0.0f, 0.5f, 1.0f};
        return new LinearGradient(l, 0f, r, 0f, colors, positions, Shader.TileMode.CLAMP);
    }

    /**
     * Empty text draws nothing. A null shader draws in fallbackColor; with a shader, alpha is
     * reset to 255, because a prior fallback such as 0x80000000 leaves the paint at alpha 128.
     */
    public final void drawButtonText(Canvas canvas, LinearGradient shader, boolean bold, int fallbackColor) {
        if (TextUtils.isEmpty(buttonText)) {
            return;
        }

        textPaint.setShader(shader);
        if (shader == null) {
            textPaint.setColor(fallbackColor);
        } else {
            textPaint.setAlpha(255);
        }
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL));

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent is positive, so with ascent -40 and descent 10 the
        // baseline sits 15px below the center, which centers the glyphs vertically.
        float y = bounds.centerY() - (fm.ascent + fm.descent) / 2.0f;
        canvas.drawText(buttonText, bounds.centerX(), y, textPaint);
        // The shader is cleared so a later solid-color call is not overridden by a leftover
        // gradient.
        textPaint.setShader(null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The inset of half the stroke keeps the border inside the view; with a 3px stroke on a
        // 300x90 view the bounds run from 1.5 to 298.5 by 1.5 to 88.5.
        bounds.set(
                strokeWidth / 2.0f,
                strokeWidth / 2.0f,
                getWidth() - strokeWidth / 2.0f,
                getHeight() - strokeWidth / 2.0f
        );

        // A radius of half the height gives fully round ends, 43.5px in the example above.
        float radius = bounds.height() / 2.0f;
        outlinePath.reset();
        outlinePath.addRoundRect(bounds, radius, radius, Path.Direction.CW);

        if (upgradeState == UpgradeStatus.UPGRADE_PROGRESS) {
            // 初始化背景
            fillPaint.setShader(null);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(0x33FFFFFF);
            canvas.drawPath(outlinePath, fillPaint);

            // 底部进度
            float progressWidth = bounds.width() * progress / 100.0f;
            float progressRight = bounds.left + progressWidth;
            int startColor = gradientStartColor;
            int midColor = gradientMidColor;
            int endColor = gradientEndColor;
            // 底部
            if (progressWidth > 0.0f) {
                // save and restoreToCount confine the two clips to the bar. The path clip keeps
                // the round left end, and the rect clip stops at the progress edge, for example
                // 118.8px in at 40% of a 297px width.
                int layerCount = canvas.save();
                canvas.clipPath(outlinePath);
                canvas.clipRect(bounds.left, bounds.top, progressRight, bounds.bottom);
                // The previous setColor(0x33FFFFFF) left alpha at 0x33; without this reset the
                // gradient would draw faint.
                fillPaint.setAlpha(255);
                // The gradient spans only the filled width, so the full three-color range is
                // squeezed into the filled part at any progress.
                LinearGradient progressGradient = new LinearGradient(
                        bounds.left, 0f, progressRight, 0f,
                        new int[]{startColor, midColor, endColor},
                        new float[]{0.0f, 0.5f, 1.0f},
                        Shader.TileMode.CLAMP
                );
                fillPaint.setShader(progressGradient);
                canvas.drawRect(bounds, fillPaint);
                fillPaint.setShader(null);
                canvas.restoreToCount(layerCount);
            }

            // 底部字体
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // 字体长度
            float textWidth = textPaint.measureText(buttonText);
            // 字体显示范围
            float safeTextWidth = Math.max(1.0f, textWidth);

            // 字体最左侧
            float textLeft = bounds.centerX() - safeTextWidth / 2.0f;
            // 字体最右侧
            float progressTextRight = textLeft + safeTextWidth;

            // 底部字体渐变
            LinearGradient textGradient = new LinearGradient(textLeft, 0f, progressTextRight, 0f,
                    new int[]{startColor, midColor, endColor},
                    new float[]{0.0f, 0.5f, 1.0f},
                    Shader.TileMode.CLAMP);
            // The whole text is drawn in a gradient over its own width first, with the width kept
            // at least 1px. The white copy below then covers only the part over the filled bar.
            drawButtonText(canvas, textGradient, true, 0);

            // 顶部字体
            // 顶部渐变范围
            if (progressWidth > 0.0f && !TextUtils.isEmpty(buttonText)) {
                // With no progress or no text there is nothing to overdraw, so the white pass is
                // skipped.
                int layerCount = canvas.save();
                canvas.clipPath(outlinePath);
                float clipLeft = bounds.left;
                float clipTransparentRight = clipLeft + progressWidth;
                canvas.clipRect(clipLeft, bounds.top, clipTransparentRight, bounds.bottom);
                drawButtonText(canvas, null, true, 0xFFFFFFFF);
                canvas.restoreToCount(layerCount);
            }

            // 边框
            strokePaint.setAlpha(255);
            // The border gradient always spans the full width, regardless of progress.
            strokePaint.setShader(createGradient());
            canvas.drawRoundRect(bounds, radius, radius, strokePaint);
            strokePaint.setShader(null);
            return;
        }

        if (upgradeState == UpgradeStatus.UPGRADE_LATEST
                || upgradeState == UpgradeStatus.UPGRADE_SUCCEED
        ) {
            // setColor also sets the stroke alpha to 0x26, which is why the progress branch resets
            // alpha to 255 before using a shader.
            strokePaint.setColor(0x26000000);
            canvas.drawRoundRect(bounds, radius, radius, strokePaint);
            drawButtonText(canvas, null, false, 0x80000000);
            return;
        }

        // Failed uses a solid black pill with bold white text and no border.
        if (upgradeState == UpgradeStatus.UPGRADE_FAILED) {
            fillPaint.setShader(null);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.BLACK);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
            drawButtonText(canvas, null, true, Color.WHITE);
            return;
        }

        // Any state not handled above gets a gradient fill; alpha is reset to 255 because the
        // progress branch can leave fillPaint at 0x33.
        fillPaint.setAlpha(255);
        fillPaint.setShader(createGradient());
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        fillPaint.setShader(null);
        drawButtonText(canvas, null, true, 0xFFFFFFFF);
    }
}

package app.home;

import android.animation.ValueAnimator;

import androidx.media3.ui.DefaultTimeBar;

import app.drawable.ShadowDrawable;
import app.drawable.ShadowMode;
import app.layer.LayerGroup;
import app.voice.VoiceRecordTimer;

/**
 * Library code that R8 merged into {@link TargetAnimatorUpdater}: material's dropdown menu end icon
 * fade (type 2), Lottie's LottieDrawable progress listener (type 5) and media3's DefaultTimeBar
 * scrubber animator (any other type), served by those
 * libraries; nothing in the app uses them, so this file stays out of the build (build/excluded.txt).
 */
public final class TargetAnimatorUpdaterLibraryInternals implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final Object target;

    public TargetAnimatorUpdaterLibraryInternals(Object object, int callType) {
        this.type = callType;
        this.target = object;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        Object object = target;
        switch (type) {
            case 2: {
                VoiceRecordTimer timer = (VoiceRecordTimer) object;
                float alpha = (Float) animation.getAnimatedValue();
                timer.fadeView.setAlpha(alpha);
                return;
            }
            case 5: {
                ShadowDrawable drawable = (ShadowDrawable) object;
                ShadowMode mode = drawable.updateMode;
                // A null mode counts as AUTOMATIC. Only ENABLED invalidates; any other mode pushes
                // the absolute progress to the layer group, if one is set.
                if ((mode == null ? ShadowMode.AUTOMATIC : mode) == ShadowMode.ENABLED) {
                    drawable.invalidateSelf();
                } else {
                    LayerGroup layerGroup = drawable.layerGroup;
                    if (layerGroup != null) {
                        layerGroup.setProgress(drawable.progressAnimator.getAbsoluteValue());
                    }
                }
                return;
            }
            // Every type value not listed above lands here.
            default: {
                DefaultTimeBar bar = (DefaultTimeBar) object;
                bar.F = (Float) animation.getAnimatedValue();
                bar.invalidate(bar.a);
                return;
            }
        }
    }
}

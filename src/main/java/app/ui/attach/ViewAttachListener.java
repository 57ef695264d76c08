/*
 * One attach-state listener serves three behaviours picked by mode. Mode 0 requests window insets
 * once, on the first attach. Mode 1 hands a TextView's start compound drawable to ImageFileChecker
 * on attach and detaches it on detach. Every other mode runs the view's data binding rebind once
 * on attach.
 */
package app.ui.attach;

import app.firmware.ota.ImageFileChecker;

import app.binding3.ViewDataBinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.dravelio.glasses.R;
import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final int mode;

    public ViewAttachListener(int i) {
        this.mode = i;
    }

    private final void onAttachedNoOp(View v) {
    }

    private final void onDetachedNoOp(View v) {
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        int i = this.mode;
        if (i == 0) {
            // Unregistering before requesting insets makes this run only on the first attach.
            v.removeOnAttachStateChangeListener(this);
            ViewCompat.requestApplyInsets(v);
        } else if (i != 1) {
            int i2 = ViewDataBinding.SDK_INT;
            // The view must carry a ViewDataBinding under R.id.dataBinding, because run() is
            // called on it without a null check.
            ViewDataBinding binding = v != null ? (ViewDataBinding) v.getTag(R.id.dataBinding) : null;
            binding.mRebindRunnable.run();
            v.removeOnAttachStateChangeListener(this);
        } else if (!Boolean.TRUE.equals(v.getTag(R.id.tag_compound_drawable_start))) {
        } else {
            // Reached only when the start-drawable tag is TRUE, and the view must be a TextView
            // for this cast.
            TextView view = (TextView) v;
            // Index 0 of the relative array is the start drawable, and with none set nothing is
            // attached.
            Drawable drawable = view.getCompoundDrawablesRelative()[0];
            if (drawable == null) {
                return;
            }
            ImageFileChecker.attachStartDrawable(view, drawable);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        int i = this.mode;
        // On detach, only mode 1 acts, and it does so without checking the tag.
        if (i != 0) {
            if (i != 1) {
                return;
            }
            ImageFileChecker.detachStartDrawable((TextView) v);
        }
    }
}

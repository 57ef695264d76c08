/*
 * Font and render callback whose target depends on mode: mode 0 targets a Chip, and any other mode
 * targets an AttachHolder. For an AttachHolder, both callbacks mark it dirty and call
 * onTextChanged on its listener if the weak reference still resolves. For a Chip, a typeface
 * result reapplies the text and forces a relayout and redraw.
 */
package app.ui.chip;

import app.attach.AttachHolder;
import app.attach.AttachListener;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import app.media3.MediaUtils;

public final class FontCallback extends MediaUtils {
    public final int mode;
    public final Object target;

    public FontCallback(Object obj, int mode) {
        super();
        this.mode = mode;
        this.target = obj;
    }

    private final void onIndex(int index) {
    }

    @Override // app.media3.MediaUtils
    public final void setRenderMode(int reason) {
        switch (this.mode) {
            case 0:
                // A Chip target ignores render-mode changes.
                break;
            default:
                AttachHolder attachHolder = (AttachHolder) this.target;
                attachHolder.dirty = true;
                AttachListener attachListener = (AttachListener) attachHolder.listenerRef.get();
                if (attachListener != null) {
                    attachListener.onTextChanged();
                    break;
                }
                break;
        }
    }

    @Override // app.media3.MediaUtils
    public final void setTextTypeface(Typeface typeface, boolean synchronous) {
        switch (this.mode) {
            case 0:
                Chip chip = (Chip) this.target;
                CodeCallback chipDelegate = chip.e;
                // Reapplies the delegate's text when shouldDrawText is set, and otherwise the
                // chip's own current text.
                chip.setText(chipDelegate.shouldDrawText ? chipDelegate.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            default:
                // Synchronous typeface deliveries to an AttachHolder are ignored; only
                // asynchronous ones mark it dirty and notify the listener.
                if (!synchronous) {
                    AttachHolder attachHolder = (AttachHolder) this.target;
                    attachHolder.dirty = true;
                    AttachListener attachListener = (AttachListener) attachHolder.listenerRef.get();
                    if (attachListener != null) {
                        attachListener.onTextChanged();
                    }
                    break;
                }
                break;
        }
    }
}

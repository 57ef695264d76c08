/*
 * Refreshes a holder's AttachTarget when a font callback arrives and the target matches a
 * typeface, unless cancelled. setRenderMode checks the typeface given at construction, but
 * setTextTypeface checks the delivered one, because its parameter shadows the field.
 */
package app.font;

import android.graphics.Typeface;

import app.db.dao.TaggedDelegate;
import app.media3.MediaUtils;
import app.ui.attach.AttachTarget;

public final class PendingFontCallback extends MediaUtils {

    public final Typeface typeface;
    public final TaggedDelegate holder;
    /**
     * Once true, both callbacks return without touching the target; this class never sets it.
     */
    public boolean cancelled;

    public PendingFontCallback(TaggedDelegate viewHolder, Typeface typeface) {
        this.typeface = typeface;
        this.holder = viewHolder;
    }

    @Override
    public void setRenderMode(int reason) {
        if (cancelled) {
            return;
        }
        AttachTarget target = (AttachTarget) holder.target;
        if (target.matchesTypeface(typeface)) {
            target.refresh(false);
        }
    }

    @Override
    public void setTextTypeface(Typeface typeface, boolean fontResolved) {
        if (cancelled) {
            return;
        }
        AttachTarget target = (AttachTarget) holder.target;
        if (target.matchesTypeface(typeface)) {
            target.refresh(false);
        }
    }
}

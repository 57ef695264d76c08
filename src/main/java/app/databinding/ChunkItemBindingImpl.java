/*
 * Binds a SimultaneousChunk to two text views: the source text goes to originalTextView and the
 * target text to translatedTextView. setChunk, or setVariable with id 36, stores the chunk, sets
 * dirty bit 0 and requests a rebind, while invalidateAll sets bit 1. executeBindings takes and
 * clears the flags under the lock, then writes both views through MediaStabilizeUtils.setText when
 * either bit is set, passing null when no chunk is set.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.base.db.bean.SimultaneousChunk;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class ChunkItemBindingImpl extends SimultaneousChunkBinding {
    /**
     * Bit 0 (value 1) means the chunk changed and bit 1 (value 2) asks for a full rebind; reads
     * and writes are guarded by this.
     */
    public long mDirtyFlags;
    public final TextView originalTextView;
    public final TextView translatedTextView;

    public ChunkItemBindingImpl(View view) {
        // The 3 is the size of the returned array: slot 0 is the root, and slots 1 and 2 are the
        // original and translated text views.
        this(view, ViewDataBinding.mapBindings(view, 3, null, null));
    }

    private ChunkItemBindingImpl(View view, Object[] objArr) {
        super(0, view, null);
        // Starting at -1 sets every bit, so hasPendingBindings is true right away; invalidateAll
        // below then narrows the flags to 2.
        this.mDirtyFlags = -1;
        ((LinearLayout) objArr[0]).setTag((Object) null);
        TextView textView = (TextView) objArr[1];
        this.originalTextView = textView;
        textView.setTag((Object) null);
        TextView textView2 = (TextView) objArr[2];
        this.translatedTextView = textView2;
        textView2.setTag((Object) null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so any pending chunk bit is replaced by the
            // full-rebind bit, which executeBindings treats the same way.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        return false;
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Only id 36 is accepted; any other id returns false without storing anything. Passing a
        // value that is not a SimultaneousChunk under 36 throws ClassCastException.
        if (36 != i) {
            return false;
        }
        setChunk((SimultaneousChunk) obj);
        return true;
    }

    @Override
    public final void setChunk(SimultaneousChunk simultaneousChunk) {
        this.chunk = simultaneousChunk;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Observers are notified before the rebind is requested.
        notifyPropertyChanged(36);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long j;
        String str;
        String str2;
        synchronized (this) {
            j = this.mDirtyFlags;
            // The flags are read and cleared in one locked step, so a setChunk that runs during
            // binding sets a fresh bit and is picked up by the next pass.
            this.mDirtyFlags = 0;
        }
        SimultaneousChunk simultaneousChunk = this.chunk;
        // The mask 3 covers both bits. For example, after only setChunk, j is 1 and j & 3 is 1, so
        // both texts are read; with a null chunk both views get null.
        if ((j & 3) == 0 || simultaneousChunk == null) {
            str = null;
            str2 = null;
        } else {
            str = simultaneousChunk.getTargetText();
            str2 = simultaneousChunk.getSourceText();
        }
        if ((j & 3) != 0) {
            // The view named original gets the source text and the view named translated gets the
            // target text.
            MediaStabilizeUtils.setText(this.originalTextView, str2);
            MediaStabilizeUtils.setText(this.translatedTextView, str);
        }
    }
}

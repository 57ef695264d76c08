/*
 * Concrete binding for the media download item that sends clicks on four text views to the current
 * AudioState. setMediaItem stores the item, sets dirty bit 1 and requests a rebind; invalidateAll
 * sets bit 2. executeBindings reuses one ClickForwarder, points it at the item, and sets it on the
 * status, title, size and percent text. With no item, those listeners are cleared to null.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;

import app.ui.decoration.AudioState;

public class MediaDownloadBinding3 extends MediaDownloadBinding2 {
    /**
     * Filled once in the static block, mapping two view IDs to indexes 5 and 6.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Created on the first bind that has an item and then kept, so later binds only repoint its
     * listener.
     */
    public ClickForwarder clickForwarder;
    /**
     * Bit 1 is a new mediaItem and bit 2 a full rebind; executeBindings tests both with mask 3.
     */
    public long mDirtyFlags;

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

    public MediaDownloadBinding3(DataBindingComponent dataBindingComponent, View view, MediaDownloadView mediaDownloadView, RecyclerView recyclerView, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        // mDirtyFlags starts at 0 and no rebind is requested, so nothing is bound until
        // setMediaItem or invalidateAll runs.
        super(dataBindingComponent, view, mediaDownloadView, recyclerView, textView, textView2, textView3, textView4);
    }

    static {
        sViewsWithIds.put(R.id.mediaDownloadView, 5);
        sViewsWithIds.put(R.id.recycler_list_recycler_view, 6);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Only variable id 12 is handled.
        if (12 != i) {
            return false;
        }
        // Any non-AudioState object throws ClassCastException; null is accepted and clears the
        // click handling on the next bind.
        setMediaItem((AudioState) obj);
        return true;
    }

    @Override
    public final void setMediaItem(AudioState audioState) {
        this.mediaItem = audioState;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(12);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long j;
        ClickForwarder clickForwarder;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        AudioState audioState = this.mediaItem;
        // For example, after invalidateAll with no item, j is 2. The mask passes but audioState is
        // null, so clickForwarder is null and all four views lose their listeners.
        if ((j & 3) == 0 || audioState == null) {
            clickForwarder = null;
        } else {
            clickForwarder = this.clickForwarder;
            if (clickForwarder == null) {
                clickForwarder = new ClickForwarder(1);
                this.clickForwarder = clickForwarder;
            }
            clickForwarder.listener = audioState;
        }
        // When neither bit is set, the existing listeners stay as they are.
        if ((j & 3) != 0) {
            this.statusText.setOnClickListener(clickForwarder);
            this.titleText.setOnClickListener(clickForwarder);
            this.sizeText.setOnClickListener(clickForwarder);
            this.percentText.setOnClickListener(clickForwarder);
        }
    }
}

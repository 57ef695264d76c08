/*
 * Concrete binding for the dialogue history detail screen: it fills the title from
 * handler.messages, hands the adapter to the RecyclerView and wires the confirm button to navigate
 * up. Setters and field changes only set bits in mDirtyFlags and ask for a rebind. executeBindings
 * later takes and clears those bits under the lock and updates just the views whose mask they hit.
 * Bit 0x10 is the full-rebind bit that invalidateAll sets from the constructor, and only that bit
 * installs the button listener.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryDetailFragment;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import dialogue.DialogueHistoryDetailFragmentHolder;
import app.dialogue.DialogueAdapter;

public class DialogueHistoryDetailBinding extends DialogueHistoryItemBinding implements ItemClickCallback {

    /* flag mapping
        flag 0 (0x1L): handler.messages
        flag 1 (0x2L): handler
        flag 2 (0x4L): adapter
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
    public long mDirtyFlags = -1L;
    public final Button confirmButton;
    public final TextView titleText;
    /**
     * Wraps this binding as the ItemClickCallback with id 1; it reaches confirmButton only in a
     * pass that carries bit 0x10.
     */
    public final PositionClickListener mCallback1;

    public DialogueHistoryDetailBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 4, null, null));
    }

    private DialogueHistoryDetailBinding(View root, Object[] bindings) {
        super(null, root, (RecyclerView) bindings[3]);
        ((LinearLayout) bindings[0]).setTag(null);
        this.confirmButton = (Button) bindings[1];
        this.confirmButton.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        mCallback1 = new PositionClickListener(this, 1);
        // Replaces the -1 from the field initializer with just the full-rebind bit, so the first
        // pass sets every view.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int position) {
        DialogueHistoryDetailFragmentHolder viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.fragment.getNavController().navigateUp();
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the bits together keeps any bit set by another thread after this
            // point for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        DialogueHistoryDetailFragment.DialogueHistoryDetailViewModel handler = this.handler;
        DialogueAdapter adapter = this.adapter;
        // Mask 0x13 covers the messages field, the handler and the full rebind. For example, a
        // setVariable(1, ...) call leaves only 0x4, which gives 0 here and 0x4 in adapterFlags, so
        // only the adapter is rebound.
        long messagesFlags = 0x13L & dirtyFlags;
        String handlerMessages = null;
        if (messagesFlags != 0L) {
            ObservableField messages;
            if (handler != null) {
                messages = handler.messages;
            } else {
                messages = null;
            }
            // Moves slot 0 onto the current messages field, or onto nothing when handler or its
            // field is null, so later changes come back through onFieldChange with id 0.
            updateRegistration(0, messages);
            if (messages != null) {
                // The field's value must be a String or null, or this cast throws.
                handlerMessages = (String) messages.mValue;
            }
        }
        long adapterFlags = 0x14L & dirtyFlags;
        if ((dirtyFlags & 0x10L) != 0L) {
            this.confirmButton.setOnClickListener(mCallback1);
        }
        if (messagesFlags != 0L) {
            MediaStabilizeUtils.setText(this.titleText, handlerMessages);
        }
        if (adapterFlags != 0L) {
            this.recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Only slot 0 with field id 0 marks the messages bit; any other pair is reported as
        // unhandled.
        if (localFieldId == 0) {
            ObservableField handlerMessages = (ObservableField) object;
            if (fieldId == 0) {
                synchronized (this) {
                    mDirtyFlags |= 1L;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Ids 36, 1 and 7 map to handler, adapter and viewModel. A value of the wrong type throws
        // on the cast, and an unknown id returns false.
        if (36 == variableId) {
            handler = (DialogueHistoryDetailFragment.DialogueHistoryDetailViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (1 == variableId) {
            adapter = (DialogueAdapter) variable;
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            viewModel = (DialogueHistoryDetailFragmentHolder) variable;
            synchronized (this) {
                mDirtyFlags |= 8L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}

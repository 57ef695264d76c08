/*
 * Drives a translation history screen from three variables: a view model, a list adapter and a
 * click holder. It routes five view clicks to the holder's fragment. setVariable and the four
 * onFieldChange handlers only set bits in mDirtyFlags, and executeBindings takes and clears them
 * to update the texts, layout visibilities, icon state and adapter whose inputs changed. Bits 0x1
 * to 0x8 stand for the view model's selectedCount, isEditMode, totalCount and hasItems fields
 * (local fields 0 to 3), 0x10 for the view model, 0x20 for the adapter, 0x40 for the click holder
 * and 0x80 for a full invalidation. Clicks reach onItemClicked through PositionClickListener
 * objects.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.FragmentCallback;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.dialog.DialogAction;
import app.observable.ObservableValue;
import app.translation.adapter.TranslationRecordAdapter;
import app.util3.AlertDialogBuilder;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationSessionRecordItem;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryFragment;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryHolder;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.util.List;

public class TranslationHistoryBinding2 extends TranslationHistoryBinding
    implements ItemClickCallback {

    /**
     * Starts with every bit set, but the constructor's final invalidateAll replaces this with 0x80
     * before the first pass.
     */
    public long mDirtyFlags = -1L;

    public final RelativeLayout contentLayout;
    public final Button retryButton;
    public final ImageView iconView;
    public final RelativeLayout emptyLayout;

    /**
     * Each listener is built with this binding as its callback and a number that matches a case in
     * onItemClicked. Which view gets which listener is decided in executeBindings.
     */
    public final PositionClickListener clearClickListener;
    public final PositionClickListener refreshClickListener;
    public final PositionClickListener selectAllClickListener;
    public final PositionClickListener filterClickListener;
    public final PositionClickListener exportClickListener;

    public static final SparseIntArray sViewsWithIds;

    static {
        // Maps screenToUp to slot 10 of the 11 slots that mapBindings fills.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.screenToUp, 10);
    }

    public TranslationHistoryBinding2(View root) {
        // mapBindings collects the layout's views into an 11-slot array, which the private
        // constructor unpacks by index.
        this(root, ViewDataBinding.mapBindings(root, 11, null, sViewsWithIds));
    }

    private TranslationHistoryBinding2(View root, Object[] bindings) {
        // Slot 8 is the RecyclerView, and slots 5, 9, 6 and 7 are text views passed in the order
        // the base constructor takes them.
        super(null, root, (RecyclerView) bindings[8]
            , (TextView) bindings[5], (TextView) bindings[9], (TextView) bindings[6], (TextView) bindings[7]);

        FrameLayout screenToUp = (FrameLayout) bindings[10];

        ((RelativeLayout) bindings[0]).setTag(null);
        this.contentLayout = (RelativeLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.retryButton = (Button) bindings[2];
        this.retryButton.setTag(null);
        this.iconView = (ImageView) bindings[3];
        this.iconView.setTag(null);
        this.emptyLayout = (RelativeLayout) bindings[4];
        this.emptyLayout.setTag(null);
        this.historyList.setTag(null);
        this.timeText.setTag(null);
        this.contentText.setTag(null);
        this.sourceText.setTag(null);
        this.targetText.setTag(null);

        setRootTag(root);

        this.clearClickListener = new PositionClickListener(this, 5);
        this.refreshClickListener = new PositionClickListener(this, 3);
        this.selectAllClickListener = new PositionClickListener(this, 4);
        this.filterClickListener = new PositionClickListener(this, 2);
        this.exportClickListener = new PositionClickListener(this, 1);

        // Schedules a full first pass. Bit 0x80 is the only bit that attaches the five click
        // listeners.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x80 is part of every mask executeBindings tests, so this single assignment rebinds
            // everything.
            mDirtyFlags = 0x80L;
        }

        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;

        // ID 36 sets the view model (bit 0x10), 1 sets the adapter (0x20) and 7 sets the click
        // holder (0x40). Other IDs return false, and a value of the wrong type fails its cast.
        if (36 == variableId) {
            this.eventHandler = (
                (TranslationHistoryFragment.TranslationHistoryViewModel) variable);
            synchronized (this) {
                this.mDirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(36);

            requestRebind();
        } else if (1 == variableId) {
            this.listAdapter = (TranslationRecordAdapter) variable;
            synchronized (this) {
                this.mDirtyFlags |= 0x20L;
            }
            notifyPropertyChanged(1);

            requestRebind();
        } else if (7 == variableId) {
            // Bit 0x40 matches no mask in executeBindings, because onItemClicked reads
            // clickHandler when a click arrives and needs no rebind.
            this.clickHandler = (TranslationHistoryHolder) variable;
            synchronized (this) {
                this.mDirtyFlags |= 0x40L;
            }
            notifyPropertyChanged(7);

            requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Slots match executeBindings' updateRegistration calls: 0 for selectedCount, 1 for
        // isEditMode, 2 for totalCount and 3 for hasItems. Unknown slots return false.
        switch (localFieldId) {
            case 0:
                return onChangeHistoryItemListCount(
                    (ObservableValue) object, fieldId);
            case 1:
                return onChangeHistoryItemIsEdit(
                    (ObservableValue) object, fieldId);
            case 2:
                return onChangeHistoryItemTranslationVisibility(
                    (ObservableValue) object, fieldId);
            case 3:
                return onChangeHistoryItemIsSelectAll(
                    (ObservableValue) object, fieldId);
        }
        return false;
    }

    private boolean onChangeHistoryItemListCount(
        ObservableValue historyItemListCount, int fieldId) {
        // Only fieldId 0 sets the bit and returns true. The three handlers below apply the same
        // rule to bits 0x2, 0x4 and 0x8.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHistoryItemIsEdit(
        ObservableValue historyItemIsEdit, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHistoryItemTranslationVisibility(
        ObservableValue historyItemTranslationVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHistoryItemIsSelectAll(
        ObservableValue historyItemIsSelectAll, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The bits are copied and cleared in one locked step, so changes arriving later set
            // fresh bits for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        TranslationHistoryFragment.TranslationHistoryViewModel
            historyItem = this.eventHandler;

        TranslationRecordAdapter adapter =
            this.listAdapter;

        boolean contentTextEnabled;
        String targetTextValue;
        int emptyLayoutVisibility;
        boolean historyItemIsSelectAll;
        String sourceTextValue;
        int contentLayoutVisibility;
        float iconAlpha;

        // If only the adapter or holder changed, this test fails and the else defaults are used,
        // but none of the setters below applies them.
        if ((dirtyFlags & 0x9FL) != 0L) {
            // inEditMode starts at 1 and is cleared only in the totalCount step, which keeps it
            // for mode 1.
            int inEditMode = 1;

            if ((dirtyFlags & 0x91L) != 0L) {
                ObservableField historyItemListCount;
                if (historyItem != null) {
                    historyItemListCount = historyItem.selectedCount;
                } else {
                    historyItemListCount = null;
                }
                updateRegistration(0, historyItemListCount);

                Integer historyItemListCountInt;
                if (historyItemListCount != null) {
                    historyItemListCountInt = (Integer) historyItemListCount.mValue;
                } else {
                    historyItemListCountInt = null;
                }

                // The count is formatted into history_selected_count. contentText is enabled only
                // when the count is above zero: 3 selected enables it, 0 disables it.
                sourceTextValue = this.sourceText.getResources().getString(R.string.history_selected_count, historyItemListCountInt);
                if (ViewDataBinding.safeUnbox(historyItemListCountInt) > 0) {
                    contentTextEnabled = true;
                } else {
                    contentTextEnabled = false;
                }
            } else {
                sourceTextValue = null;
                contentTextEnabled = false;
            }

            long isEditFlags = dirtyFlags & 0x92L;
            if (isEditFlags != 0L) {
                ObservableField historyItemIsEdit;
                if (historyItem != null) {
                    historyItemIsEdit = historyItem.isEditMode;
                } else {
                    historyItemIsEdit = null;
                }
                updateRegistration(1, historyItemIsEdit);

                boolean historyItemIsEditBoolean = ViewDataBinding.safeUnbox(historyItemIsEdit != null ? (Boolean) historyItemIsEdit.mValue : null);
                if (isEditFlags != 0L) {
                    dirtyFlags |= historyItemIsEditBoolean ? 8192L : 4096L;
                }

                // targetText reads "deselect all" while isEditMode is true and "select all"
                // otherwise.
                targetTextValue = this.targetText.getResources().getString(historyItemIsEditBoolean ? R.string.history_deselect_all : R.string.history_select_all);
            } else {
                targetTextValue = null;
            }

            long visibilityFlags = dirtyFlags & 0x94L;
            if (visibilityFlags != 0L) {
                ObservableField historyItemTranslationVisibility;
                if (historyItem != null) {
                    historyItemTranslationVisibility = historyItem.totalCount;
                } else {
                    historyItemTranslationVisibility = null;
                }
                updateRegistration(2, historyItemTranslationVisibility);

                // Worked values: mode 0 shows contentLayout and hides emptyLayout and contentText.
                // Mode 1 hides contentLayout and shows the other two. Any other value, such as 2,
                // hides all three, because contentText reuses emptyLayout's visibility.
                int mode = ViewDataBinding.safeUnbox(historyItemTranslationVisibility != null
                    ? (Integer) historyItemTranslationVisibility.mValue : null);

                // mode 0 shows contentLayout, mode 1 shows emptyLayout and contentText
                int inNormalMode;
                if (mode == 0) {
                    inNormalMode = 1;
                } else {
                    inNormalMode = 0;
                }
                if (mode != 1) {
                    inEditMode = 0;
                }
                if (visibilityFlags != 0L) {
                    dirtyFlags |= inNormalMode != 0 ? 2048L : 1024L;
                }
                if ((dirtyFlags & 0x94L) != 0L) {
                    dirtyFlags |= inEditMode != 0 ? 32768L : 16384L;
                }
                emptyLayoutVisibility = View.GONE;
                if (inNormalMode != 0) {
                    contentLayoutVisibility = View.VISIBLE;
                } else {
                    contentLayoutVisibility = View.GONE;
                }
                if (inEditMode != 0) {
                    emptyLayoutVisibility = View.VISIBLE;
                }
            } else {
                emptyLayoutVisibility = View.VISIBLE;
                contentLayoutVisibility = View.VISIBLE;
            }

            long selectAllFlags = dirtyFlags & 0x98L;
            if (selectAllFlags != 0L) {
                ObservableField isSelectAll;
                if (historyItem != null) {
                    isSelectAll = historyItem.hasItems;
                } else {
                    isSelectAll = null;
                }
                updateRegistration(3, isSelectAll);

                historyItemIsSelectAll = ViewDataBinding.safeUnbox(isSelectAll != null ? (Boolean) isSelectAll.mValue : null);
                if (selectAllFlags != 0L) {
                    dirtyFlags |= historyItemIsSelectAll ? 512L : 256L;
                }

                // hasItems true gives the icon full alpha, false gives it half. The icon's enabled
                // state follows the same value.
                iconAlpha = historyItemIsSelectAll ? 1.0F : 0.5F;
            } else {
                iconAlpha = 0.0F;
                historyItemIsSelectAll = false;
            }
        } else {
            iconAlpha = 0.0F;
            historyItemIsSelectAll = false;
            contentLayoutVisibility = View.VISIBLE;
            sourceTextValue = null;
            contentTextEnabled = false;
            targetTextValue = null;
            emptyLayoutVisibility = View.VISIBLE;
        }
        // The adapter is assigned when it changes or on a full invalidation.
        long adapterFlags = dirtyFlags & 0xa0L;
        if ((dirtyFlags & 0x94L) != 0L) {

            this.contentLayout.setVisibility(contentLayoutVisibility);

            this.emptyLayout.setVisibility(emptyLayoutVisibility);

            this.contentText.setVisibility(emptyLayoutVisibility);
        }
        // Listener objects are final, so attaching them on a full invalidation is enough. The
        // mapping is retryButton to case 1, iconView to 2, timeText to 3, targetText to 4 and
        // contentText to 5.
        if ((dirtyFlags & 0x80L) != 0L) {

            this.retryButton.setOnClickListener(this.exportClickListener);

            this.iconView.setOnClickListener(this.filterClickListener);

            this.timeText.setOnClickListener(this.refreshClickListener);

            this.contentText.setOnClickListener(this.clearClickListener);

            this.targetText.setOnClickListener(this.selectAllClickListener);
        }
        if ((dirtyFlags & 0x98L) != 0L) {
            // Alpha is set only when SDK_INT is at least 11, while enabled is set at every SDK
            // level.
            if (ViewDataBinding.SDK_INT >= 11) {

                this.iconView.setAlpha(iconAlpha);
            }

            this.iconView.setEnabled(historyItemIsSelectAll);
        }
        if (adapterFlags != 0L) {

            this.historyList.setAdapter(adapter);
        }
        if ((dirtyFlags & 0x91L) != 0L) {

            this.contentText.setEnabled(contentTextEnabled);

            MediaStabilizeUtils.setText(this.sourceText, sourceTextValue);
        }
        if ((dirtyFlags & 0x92L) != 0L) {

            MediaStabilizeUtils.setText(this.targetText, targetTextValue);
        }
    }

    @Override
    public final void onItemClicked(int position) {
        TranslationHistoryHolder translationHistoryHolder;
        switch (position) {
            case 1:
                translationHistoryHolder = clickHandler;
                if (translationHistoryHolder != null) {
                    translationHistoryHolder.historyFragment.onBackPressed();
                }
                break;
            case 2:
                translationHistoryHolder = clickHandler;
                if (translationHistoryHolder != null) {
                    // For a binding that observes this field, a totalCount of 1 hides
                    // contentLayout and shows emptyLayout and contentText.
                    translationHistoryHolder.historyFragment.viewModel.totalCount.set(1);
                }
                break;
            case 3:
                translationHistoryHolder = clickHandler;
                if (translationHistoryHolder != null) {
                    translationHistoryHolder.historyFragment.refreshState();
                }
                break;
            case 4:
                translationHistoryHolder = clickHandler;
                if (translationHistoryHolder != null) {
                    TranslationHistoryFragment translationHistoryFragment =
                        translationHistoryHolder.historyFragment;
                    TranslationRecordAdapter historyAdapter = translationHistoryFragment.adapter;
                    // isEditMode is read again for setEditMode after the loop, so both uses invert
                    // the same value unless setting isSelect changes it. Example: with isEditMode
                    // false, every item is selected and setEditMode(true) is called.
                    boolean isSelectAll = !(Boolean) translationHistoryFragment.viewModel.isEditMode.mValue;
                    List localHistoryItems = historyAdapter.getItems();
                    for (int i = 0; i < localHistoryItems.size(); i++) {
                        ((TranslationSessionRecordItem) localHistoryItems.get(i)).isSelect.set(isSelectAll);
                    }
                    // All rows are redrawn so the new selection flags show.
                    historyAdapter.notifyDataSetChanged();
                    translationHistoryFragment.setEditMode(!(Boolean) translationHistoryFragment.viewModel.isEditMode.mValue);
                }
                break;
            case 5:
                translationHistoryHolder = clickHandler;
                if (translationHistoryHolder != null) {
                    TranslationHistoryFragment historyFragment = translationHistoryHolder.historyFragment;
                    // Builds a cancelable confirmation dialog. Its cancel button carries
                    // DialogAction(1) and its OK button carries a FragmentCallback bound to this
                    // fragment; this method itself deletes nothing.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(historyFragment.requireContext());
                    alertDialogBuilder.title = historyFragment.getString(R.string.delete_confirm_message);
                    alertDialogBuilder.cancelable = true;
                    alertDialogBuilder.setNegativeButton(R.string.action_cancel_delete, new DialogAction(1));
                    alertDialogBuilder.setPositiveButton(R.string.action_ok, new FragmentCallback(historyFragment, 27));
                    alertDialogBuilder.show();
                }
                break;
        }
    }
}

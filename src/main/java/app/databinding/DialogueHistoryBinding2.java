/*
 * Binds the dialogue history screen, which has a list mode and an edit mode with a selection
 * count, a select-all toggle, delete and back actions. Four observable fields of the view model
 * are registered as local fields 0 to 3. They and the three variables (view model, adapter, click
 * handler) each own a bit in dirtyFlags. onFieldChange and setVariable set those bits, and
 * executeBindings reads and clears them, then updates only the views whose masks match,
 * re-registering each field it reads. All five clickable views share onItemClicked, which picks an
 * action on the handler's fragment from the listener id.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.binding3.ObservableField;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.delegate.DelegateHolder;
import app.dialog.DialogAction;
import app.dialogue.SessionRecordAdapter;
import app.observable.ObservableValue;
import app.util3.AlertDialogBuilder;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryFragment;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryHolder;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.util.List;

public class DialogueHistoryBinding2 extends DialogueHistoryBinding implements ItemClickCallback {

    /**
     * The top anchor has no binding expression, so it is placed by id into slot 10 of the mapped
     * views.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.common_rl_top_anchor, 10);
    }

    /**
     * Bit meanings: 0x01 selected count, 0x02 all-selected flag, 0x04 page mode, 0x08 edit
     * enabled, 0x10 view model, 0x20 adapter, 0x40 click handler, 0x80 full invalidation.
     */
    public long dirtyFlags = -1L;
    public final RelativeLayout contentLayout;
    public final Button firstButton;
    public final ImageView secondButton;
    public final ConstraintLayout stateContainer;

    public final PositionClickListener firstButtonListener;
    public final PositionClickListener secondButtonListener;
    public final PositionClickListener secondTextListener;
    public final PositionClickListener firstTextListener;
    public final PositionClickListener fourthListener;

    public DialogueHistoryBinding2(View view) {
        // Eleven slots cover indices 0 to 10, the highest being the anchor from viewIdMap.
        this(view, mapBindings(view, 11, null, viewIdMap));
    }

    private DialogueHistoryBinding2(View view, Object[] os) {
        // Slots 5 to 9 go to the superclass constructor in this order; slots 0 to 4 are kept here
        // and slot 10 is the anchor frame.
        super(null, view, (RecyclerView) os[ 8 ], (TextView) os[ 5 ], (TextView) os[ 9 ], (TextView) os[ 6 ], (TextView) os[ 7 ]);
        FrameLayout anchorLayout = (FrameLayout) os[ 10 ];
        ((RelativeLayout) os[ 0 ]).setTag(null);
        contentLayout = (RelativeLayout) os[ 1 ];
        contentLayout.setTag(null);
        firstButton = (Button) os[ 2 ];
        firstButton.setTag(null);
        secondButton = (ImageView) os[ 3 ];
        secondButton.setTag(null);
        stateContainer = (ConstraintLayout) os[ 4 ];
        stateContainer.setTag(null);
        historyList.setTag(null);
        firstText.setTag(null);
        secondText.setTag(null);
        thirdText.setTag(null);
        fourthText.setTag(null);
        setRootTag(view);

        // Ids wired in executeBindings: 1 firstButton, 2 secondButton, 3 firstText, 4 fourthText,
        // 5 secondText.
        fourthListener = new PositionClickListener(this, 4);
        secondButtonListener = new PositionClickListener(this, 2);
        secondTextListener = new PositionClickListener(this, 5);
        firstTextListener = new PositionClickListener(this, 3);
        firstButtonListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int idx) {
        DialogueHistoryHolder handler;
        // Every case does nothing while no click handler has been set.
        switch (idx) {
            case 1:
                handler = clickHandler;
                if (handler != null) {
                    handler.historyFragment.getNavController().navigateUp();
                }
                break;
            case 2:
                handler = clickHandler;
                if (handler != null) {
                    // Mode 1 is read in executeBindings as edit mode, which shows the edit group
                    // and hides the main content.
                    handler.historyFragment.viewModel.emptyState.set(1);
                }
                break;
            case 3:
                handler = clickHandler;
                if (handler != null) {
                    handler.historyFragment.resetState();
                }
                break;
            case 4:
                handler = clickHandler;
                if (handler != null) {
                    DialogueHistoryFragment fragment = handler.historyFragment;
                    SessionRecordAdapter recordAdapter = fragment.historyAdapter;
                    // refreshing holds the all-selected flag that also picks the select or
                    // deselect label; if it is true every record is cleared, otherwise every
                    // record is selected, and the flag is then flipped. A null value throws on
                    // unboxing.
                    boolean selectAll = !(Boolean) fragment.viewModel.refreshing.mValue;
                    List list = recordAdapter.getItems();
                    for (int i = 0; i < list.size(); i++) {
                        ((DialogueSessionRecordItem) list.get(i)).isSelect.set(selectAll);
                    }
                    recordAdapter.notifyDataSetChanged();
                    fragment.setRefreshing(!(Boolean) fragment.viewModel.refreshing.mValue);
                }
                break;
            case 5:
                handler = clickHandler;
                if (handler != null) {
                    // ask for confirmation before deleting the selected records
                    Fragment fragment = handler.historyFragment;
                    // Only a confirmation dialog is shown here; nothing is deleted unless the
                    // positive button's DelegateHolder acts.
                    AlertDialogBuilder builder = new AlertDialogBuilder(fragment.requireContext());
                    builder.title = fragment.getString(R.string.delete_confirm_message);
                    builder.cancelable = true;
                    builder.setNegativeButton(R.string.action_cancel_delete, new DialogAction(1));
                    builder.setPositiveButton(R.string.action_ok, new DelegateHolder(fragment, 22));
                    builder.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are taken and cleared under the lock so changes during binding are kept for
            // the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DialogueHistoryFragment.DialogueHistoryViewModel viewModel = this.viewModel;
        SessionRecordAdapter adapter = this.adapter;
        boolean hasSelection;
        String previewTitle;
        int editGroupVisible;
        boolean editEnabled;
        String countText;
        int mainGroupVisible;
        float buttonAlpha;

        // 0x9f joins the four field bits, the view model bit and the invalidation bit; adapter and
        // handler changes skip all field reads.
        if ((dirtyFlags & 0x9fL) != 0L) {
            if ((dirtyFlags & 0x91L) != 0L) {
                ObservableField selectedCount = viewModel != null ? viewModel.loading : null;
                // Ties local field 0 to this observable, or to none when there is no view model,
                // so its changes arrive in onFieldChange with id 0.
                updateRegistration(0, selectedCount);
                Integer count = selectedCount != null ? (Integer) selectedCount.mValue : null;
                // A count of 3 is formatted into the label and makes hasSelection true; a null
                // count is formatted as is, and safeUnbox turns it into 0, leaving delete
                // disabled.
                countText = thirdText.getResources().getString(R.string.history_selected_count, count);
                hasSelection = safeUnbox(count) > 0;
            } else {
                countText = null;
                hasSelection = false;
            }

            long dirtyFlags1 = dirtyFlags & 0x92L;
            if (dirtyFlags1 != 0L) {
                ObservableField allSelected = viewModel != null ? viewModel.refreshing : null;
                updateRegistration(1, allSelected);
                // A missing flag unboxes to false, so the label reads select all.
                boolean isAllSelected = safeUnbox(allSelected != null ? (Boolean) allSelected.mValue : null);
                if (dirtyFlags1 != 0L) {
                    if (isAllSelected) {
                        dirtyFlags |= 8192L;
                    } else {
                        dirtyFlags |= 4096L;
                    }
                }
                previewTitle = fourthText.getResources().getString(isAllSelected ? R.string.history_deselect_all : R.string.history_select_all);
            } else {
                previewTitle = null;
            }

            long dirtyFlags2 = dirtyFlags & 0x94L;
            if (dirtyFlags2 != 0L) {
                ObservableField pageMode = viewModel != null ? viewModel.emptyState : null;
                updateRegistration(2, pageMode);
                int mode = safeUnbox(pageMode != null ? (Integer) pageMode.mValue : null);
                // Mode 0 is list and 1 is edit; any other value, for example 2, makes both groups
                // GONE.
                boolean isListMode = mode == 0;
                boolean isEditMode = mode == 1;
                if (dirtyFlags2 != 0L) {
                    if (isListMode) {
                        dirtyFlags |= 2048L;
                    } else {
                        dirtyFlags |= 1024L;
                    }
                }
                if ((dirtyFlags & 0x94L) != 0L) {
                    if (isEditMode) {
                        dirtyFlags |= 32768L;
                    } else {
                        dirtyFlags |= 16384L;
                    }
                }
                mainGroupVisible = isListMode ? View.VISIBLE : View.GONE;
                editGroupVisible = isEditMode ? View.VISIBLE : View.GONE;
            } else {
                editGroupVisible = View.VISIBLE;
                mainGroupVisible = View.VISIBLE;
            }

            long dirtyFlags3 = dirtyFlags & 0x98L;
            if (dirtyFlags3 != 0L) {
                ObservableField editState = viewModel != null ? viewModel.hasItems : null;
                updateRegistration(3, editState);
                editEnabled = safeUnbox(editState != null ? (Boolean) editState.mValue : null);
                if (dirtyFlags3 != 0L) {
                    if (editEnabled) {
                        dirtyFlags |= 512L;
                    } else {
                        dirtyFlags |= 256L;
                    }
                }
                // When editing is disabled the button is shown at half opacity and also disabled
                // below.
                buttonAlpha = editEnabled ? 1.0F : 0.5F;
            } else {
                buttonAlpha = 0.0F;
                editEnabled = false;
            }
        } else {
            buttonAlpha = 0.0F;
            editEnabled = false;
            mainGroupVisible = View.VISIBLE;
            countText = null;
            hasSelection = false;
            previewTitle = null;
            editGroupVisible = View.VISIBLE;
        }

        // 0xa0 is the adapter bit plus the invalidation bit.
        long adapterFlags = dirtyFlags & 0xa0L;
        if ((dirtyFlags & 0x94L) != 0L) {
            contentLayout.setVisibility(mainGroupVisible);
            stateContainer.setVisibility(editGroupVisible);
            // The delete text shares the edit group's visibility, so it appears only in edit mode.
            secondText.setVisibility(editGroupVisible);
        }

        if ((dirtyFlags & 0x80L) != 0L) {
            // Listeners are attached only on full invalidation, which the constructor triggers.
            firstButton.setOnClickListener(firstButtonListener);
            secondButton.setOnClickListener(secondButtonListener);
            firstText.setOnClickListener(firstTextListener);
            secondText.setOnClickListener(secondTextListener);
            fourthText.setOnClickListener(fourthListener);
        }

        if ((dirtyFlags & 0x98L) != 0L) {
            // setAlpha on views exists from API 11, hence the version check.
            if (SDK_INT >= 11) {
                secondButton.setAlpha(buttonAlpha);
            }
            secondButton.setEnabled(editEnabled);
        }
        if (adapterFlags != 0L) {
            historyList.setAdapter(adapter);
        }
        if ((dirtyFlags & 0x91L) != 0L) {
            // Delete is enabled only when at least one record is selected.
            secondText.setEnabled(hasSelection);
            MediaStabilizeUtils.setText(thirdText, countText);
        }
        if ((dirtyFlags & 0x92L) != 0L) {
            MediaStabilizeUtils.setText(fourthText, previewTitle);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Every mask includes 0x80, so setting only this bit makes the next pass compute and
            // apply every view.
            dirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int index, Object obj) {
        // localFieldId is the slot given to updateRegistration: 0 count, 1 all-selected, 2 mode, 3
        // edit enabled; only index 0 marks a bit, and true tells the data binding framework the
        // binding is dirty.
        if (localFieldId == 0) {
            ObservableValue value = (ObservableValue) obj;
            if (index == 0) {
                synchronized (this) {
                    dirtyFlags |= 0x01L;
                }
                return true;
            }
            return false;
        }
        if (localFieldId == 1) {
            ObservableValue value = (ObservableValue) obj;
            if (index == 0) {
                synchronized (this) {
                    dirtyFlags |= 0x02L;
                }
                return true;
            }
            return false;
        }
        if (localFieldId == 2) {
            ObservableValue value = (ObservableValue) obj;
            if (index == 0) {
                synchronized (this) {
                    dirtyFlags |= 0x04L;
                }
                return true;
            }
            return false;
        }
        if (localFieldId == 3) {
            ObservableValue value = (ObservableValue) obj;
            if (index == 0) {
                synchronized (this) {
                    dirtyFlags |= 0x08L;
                }
                return true;
            }
            return false;
        }

        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Ids: 36 view model, 1 adapter, 7 click handler; the handler bit feeds no view mask,
        // because clicks read clickHandler when they happen.
        if (36 == variableId) {
            viewModel = (DialogueHistoryFragment.DialogueHistoryViewModel) variable;
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (1 == variableId) {
            adapter = (SessionRecordAdapter) variable;
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            clickHandler = (DialogueHistoryHolder) variable;
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }

}

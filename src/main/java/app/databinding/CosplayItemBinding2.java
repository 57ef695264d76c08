/*
 * Binds one row of a character picker list. The item bean supplies the title, the description and
 * the check icon's visibility, and the separate selected Boolean drives the divider. Each setter
 * ORs its own bit into dirtyFlags and requests a rebind, and executeBindings takes and clears the
 * flags, then updates only the views whose mask bits are set. A click on the row marks that
 * position as selected in the dialog's list. If a holder is present, it also logs and saves the
 * new character, ends a running AI chat when the character changed, and reloads the list before
 * the dialog is dismissed.
 */
package app.databinding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ai.history.AiHistoryFragment;
import app.ai.history.ViewModelHolder;
import app.util4.ImageCropUtil;
import app.binding3.MediaUtils;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import ui.bottom.BottomDialog;
import cosplay.CosplayTheme;
import app.log.AppLog;
import app.task.AiRuntime;
import app.task.AiSessionController;

import com.dravelio.glasses.home.ai.data.bean.CosplayItemBean;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.util.List;

public class CosplayItemBinding2 extends CosplayItemBinding implements ItemClickCallback {

    /**
     * Bit meanings: 1 item, 2 position, 4 selected, 8 view model, 16 full invalidation; the
     * initial -1 is replaced by 16 when the constructor calls invalidateAll.
     */
    public long dirtyFlags = -1L;
    public final LinearLayout rootLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView checkIcon;
    public final View divider;
    public final PositionClickListener clickListener;

    public CosplayItemBinding2(View view) {
        super(0, view, null);
        // mapBindings resolves six views into slots 0 to 5, which are read in order below; each
        // resolved view then has its tag cleared.
        Object[] os = mapBindings(view, 6, null, null);
        ((LinearLayout) os[ 0 ]).setTag(null);
        rootLayout = (LinearLayout) os[ 1 ];
        rootLayout.setTag(null);
        titleView = (TextView) os[ 2 ];
        titleView.setTag(null);
        subtitleView = (TextView) os[ 3 ];
        subtitleView.setTag(null);
        checkIcon = (ImageView) os[ 4 ];
        checkIcon.setTag(null);
        divider = (View) os[ 5 ];
        divider.setTag(null);
        setRootTag(view);
        // Id 1 comes back as idx in onItemClicked, which ignores it because the row has a single
        // clickable view.
        clickListener = new PositionClickListener(this, 1);
        // Setting the flags to 16 makes the first executeBindings attach the listener, and because
        // 16 is inside both masks 17 and 20 it also binds the texts, check icon and divider.
        invalidateAll();
    }

    @Override
    public final void setPosition(int position) {
        this.position = position;
        synchronized (this) {
            // No view reads position, so bit 2 only makes hasPendingBindings report true; the
            // click handler reads the field directly.
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(30);
        requestRebind();
    }

    @Override
    public final void setSelected(Boolean selected) {
        this.selected = selected;
        synchronized (this) {
            dirtyFlags |= 4;
        }
        notifyPropertyChanged(32);
        requestRebind();
    }

    @Override
    public final void setCosplayItem(CosplayItemBean cosplayItem) {
        this.cosplayItem = cosplayItem;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(24);
        requestRebind();
    }

    @Override
    public final void setViewModel(CosplayTheme viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 8;
        }
        notifyPropertyChanged(25);
        requestRebind();
    }

    @Override
    public final void onItemClicked(int idx) {
        // Fields are read once into locals so the handler works on one consistent snapshot.
        CosplayItemBean item = cosplayItem;
        int position = this.position;
        CosplayTheme viewModel = this.viewModel;
        // Without a view model there is no dialog to reach, so the click does nothing at all, not
        // even dismiss.
        if (viewModel == null) {
            return;
        }

        // mark only the clicked entry as selected
        BottomDialog dialog = viewModel.dialog;
        List items = dialog.items;
        // Every entry is rewritten, so exactly the entry at this row's position ends up selected:
        // position 2 in a four-item list gives false, false, true, false; the adapter refresh then
        // rebinds all rows so their check icons follow.
        for (int i = 0; i < items.size(); i++) {
            ((CosplayItemBean) items.get(i)).setSelected(i == position);
        }
        dialog.binding.recyclerView.getAdapter().notifyDataSetChanged();

        ViewModelHolder holder = dialog.holder;
        // With no holder the selection still changes and the dialog still closes, but nothing is
        // logged, saved or reloaded.
        if (holder != null) {
            Bundle params = new Bundle();
            params.putString("role_code", item.getCode());
            params.putString("role_name", item.getName());
            ImageCropUtil.logAnalyticsEvent(params, "ai_character_select");

            AppLog.logTrace("AIHistoryFragment, cosplayList onItemSelected, cosplay = " + item.getName());
            CosplayItemBean cosplay = MediaUtils.getCosplayInfo();
            CosplayItemBean newCosplay = item;
            // A null saved character is compared as an empty code, so the comparison never
            // dereferences null.
            boolean isSameCosplay = TextUtils.equals(
                    (cosplay == null ? "" : cosplay.getCode()),
                    newCosplay.getCode()
            );
            AiSessionController controller = AiRuntime.controller;
            boolean isAIChatting = AiSessionController.isChatInProgress();
            AppLog.logInfoDefault("AIHistoryFragment, switch cosplay, isCosplayChanged = "
                    + !isSameCosplay + "; isAIChatInProgress = " + isAIChatting);
            boolean result = !isSameCosplay;
            // Reselecting the same character, or switching while no chat runs, leaves the session
            // untouched.
            if (result && isAIChatting) {
                // cosplay is changed and AI-chat is in progress, stop the AI session
                AiSessionController.exitChat();
            }
            AiHistoryFragment owner = holder.owner;
            owner.viewModel.selectedItemNameState.set(item.getName());
            // The choice is saved even when unchanged, then the history view model is asked to
            // reload the list.
            MediaUtils.saveCosplayInfo(newCosplay);
            owner.historyViewModel.requestCosplayList();
        }

        // Dismissal happens whether or not a holder was present.
        dialog.dismiss();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Flags are taken and cleared under the lock, so a setter running during binding leaves
        // fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CosplayItemBean item = this.cosplayItem;
        Boolean selected = this.selected;
        // Mask 17 is the item bit 1 plus the invalidation bit 16.
        long dirtyFlags1 = dirtyFlags & 17;

        int visibleMark2 = View.VISIBLE;
        boolean isSelected = false;
        String name = null;
        String description = null;

        if (dirtyFlags1 != 0) {
            // A null item leaves name and description null and isSelected false, so both texts are
            // cleared and the check icon hidden.
            if (item != null) {
                isSelected = item.isSelected();
                name = item.getName();
                description = item.getDesc();
            }
            if (dirtyFlags1 != 0) {
                if (isSelected) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            // INVISIBLE rather than GONE keeps the icon's space, so row width does not change with
            // selection.
            visibleMark2 = isSelected ? View.VISIBLE : View.INVISIBLE;
        }

        int visibleMark1 = View.VISIBLE;
        // Mask 20 is the selected bit 4 plus the invalidation bit 16.
        long dirtyFlags3 = dirtyFlags & 20;
        if (dirtyFlags3 != 0) {
            // safeUnbox turns a null Boolean into false, so the divider is hidden until selected
            // is set to true.
            boolean isChecked = safeUnbox(selected);
            if (dirtyFlags3 != 0) {
                if (isChecked) {
                    dirtyFlags |= 256;
                } else {
                    dirtyFlags |= 128;
                }
            }
            visibleMark1 = isChecked ? View.VISIBLE : View.INVISIBLE;
        }
        if ((dirtyFlags & 16) != 0) {
            // The listener is attached only on full invalidation; later setter calls do not touch
            // it.
            rootLayout.setOnClickListener(clickListener);
        }

        if ((dirtyFlags & 17) != 0) {
            MediaStabilizeUtils.setText(titleView, name);
            MediaStabilizeUtils.setText(subtitleView, description);
            checkIcon.setVisibility(visibleMark2);
        }

        if ((dirtyFlags & 20) != 0) {
            divider.setVisibility(visibleMark1);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit counts, including position and view model bits that change no view.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int index, Object obj) {
        // This binding registers no observable fields, so field changes never mark it dirty.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Ids match those each setter notifies; a value of the wrong type throws
        // ClassCastException, a null position throws on unboxing, and unknown ids return false.
        if (24 == variableId) {
            setCosplayItem((CosplayItemBean) variable);
            return true;
        }
        if (30 == variableId) {
            setPosition((Integer) variable);
            return true;
        }
        if (32 == variableId) {
            setSelected((Boolean) variable);
            return true;
        }
        if (25 == variableId) {
            setViewModel((CosplayTheme) variable);
            return true;
        }
        return false;
    }

}

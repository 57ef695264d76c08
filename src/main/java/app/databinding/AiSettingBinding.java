/*
 * Binds the AI history settings screen, where a list of history entries can be switched between a
 * normal mode and a selection mode for deleting entries. Values from the model in
 * `selectionListener` (selected count, all-checked flag, search text, selected name, mode, checked
 * and enabled flags) feed `executeBindings`, which sets text, visibility, alpha and the list
 * adapter. Each observable change or variable set adds a bit to `dirtyFlags`, and the next binding
 * pass updates only the views whose mask meets those bits. View clicks come back through
 * `PositionClickListener` ids into `onItemClicked`, which acts on the fragment reached through
 * `viewModel`.
 */
package app.databinding;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ai.history.AiHistoryFragment;
import app.ai.history.FragmentRef;
import app.ai.history.ViewModelHolder;
import app.aihistory.AiHistoryAdapter;
import app.binding.BleSessionHolder;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.callback.FragmentActionCallback;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.util4.ImageCropUtil;
import app.device.ToastUtils;
import app.dialog.DialogAction;
import app.listeners.ViewTouchListener;
import app.log.AppLog;
import app.media2.TaggedDelegate;
import app.observable.ObservableValue;
import com.dravelio.glasses.R;
import ui.bottom.BottomDialog;
import app.task.AiRuntime;
import app.task.AiSessionController;
import app.util3.AlertDialogBuilder;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.home.ai.ui.SettingAIActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.util.List;

public class AiSettingBinding extends LottieListBinding implements ItemClickCallback {
    /**
     * Two view ids get slots 12 and 13 in the mapped array: these views are found during mapping
     * but no data is bound to them here.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView cancelText;
    public final PositionClickListener characterClick;
    public final PositionClickListener clearClick;
    public final TextView countText;
    public final PositionClickListener deleteClick;
    public final TextView descriptionText;
    /**
     * Bits 1 to 64 mark observable fields 0 to 6, in the order registered in `executeBindings`.
     * Bit 128 marks `selectionListener`, 256 `adapter`, 512 `viewModel`, and 1024 a full rebind.
     * The field is read and written only inside `synchronized (this)`.
     */
    public long dirtyFlags;
    public final ImageView sortView;
    public final PositionClickListener toggleClick;
    public final TextView toggleText;
    public final PositionClickListener viewClick;

    static {
        sViewsWithIds.put(R.id.ai_setting_view12, 12);
        sViewsWithIds.put(R.id.ai_setting_animation_view, 13);
    }

    public AiSettingBinding(View root) {
        // Fourteen slots are mapped: slots 0 to 11 are the bound views, and 12 and 13 come from
        // `sViewsWithIds`.
        this(root, ViewDataBinding.mapBindings(root, 14, null, sViewsWithIds));
    }

    // The views have to be mapped before the superclass receives them.
    private AiSettingBinding(View root, Object[] bindings) {
        super(null, root, (FrameLayout) bindings[1], (LinearLayout) bindings[6], (LinearLayout) bindings[7], (LinearLayout) bindings[8],
                (LottieAnimationView) bindings[13], (RecyclerView) bindings[5], (TextView) bindings[2]);
        LinearLayout layout = (LinearLayout) bindings[12];
        this.dirtyFlags = -1L;
        // Each bound view's tag is set back to null once the view has been taken from the mapped
        // array.
        this.containerLayout.setTag(null);
        this.primaryLayout.setTag(null);
        this.secondaryLayout.setTag(null);
        this.footerLayout.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        TextView textView = (TextView) bindings[10];
        this.countText = textView;
        textView.setTag(null);
        TextView textView2 = (TextView) bindings[11];
        this.toggleText = textView2;
        textView2.setTag(null);
        TextView textView3 = (TextView) bindings[3];
        this.descriptionText = textView3;
        textView3.setTag(null);
        ImageView imageView = (ImageView) bindings[4];
        this.sortView = imageView;
        imageView.setTag(null);
        TextView textView4 = (TextView) bindings[9];
        this.cancelText = textView4;
        textView4.setTag(null);
        this.recyclerView.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // The second argument is the id that `onItemClicked` switches on: 1 is the title, 2 the
        // sort icon, 3 delete, 4 cancel and 5 select-all.
        this.deleteClick = new PositionClickListener(this, 3);
        this.clearClick = new PositionClickListener(this, 4);
        this.toggleClick = new PositionClickListener(this, 5);
        this.characterClick = new PositionClickListener(this, 1);
        this.viewClick = new PositionClickListener(this, 2);
        // Sets the full-rebind bit, so the first binding pass fills every view and attaches the
        // click listeners.
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int index, int flags, Object object) {
        switch (index) {
            case 0: {
                ObservableValue field = (ObservableValue) object;
                if (flags == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 1;
                    }
                    return true;
                }
                return false;
            }
            case 1: {
                ObservableValue field = (ObservableValue) object;
                if (flags == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2;
                    }
                    return true;
                }
                return false;
            }
            case 2: {
                ObservableValue field = (ObservableValue) object;
                if (flags == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 4;
                    }
                    return true;
                }
                return false;
            }
            case 3: {
                ObservableValue field = (ObservableValue) object;
                if (flags == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 8;
                    }
                    return true;
                }
                return false;
            }
            case 4: {
                ObservableValue field = (ObservableValue) object;
                if (flags == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 16;
                    }
                    return true;
                }
                return false;
            }
            case 5: {
                ObservableValue field = (ObservableValue) object;
                if (flags == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 32;
                    }
                    return true;
                }
                return false;
            }
            case 6: {
                ObservableValue field = (ObservableValue) object;
                if (flags == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 64;
                    }
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        // Copying the bits and clearing them under the lock means a change that arrives during
        // this pass sets fresh bits and leads to another pass, instead of being lost.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        AiHistoryFragment.AiHistoryViewModel model = this.selectionListener;
        AiHistoryAdapter dataModel = this.adapter;
        float deleteAlpha = 0.0F;
        String countString;
        boolean deleteEnabled;
        String toggleString;
        String description;
        String selectedName;
        int nameVisibility;
        ObservableField modeField;
        Integer mode;
        int modeValue;
        int normalMode;
        int normalVisibility;
        int editVisibility;
        boolean checked;
        // `0x4ff` is all seven observable bits plus the model bit (128) and the full-rebind bit
        // (1024). Each mask below pairs 0x480 with the bit of one field, so that field is read
        // again when it changes, when the model is replaced, or on a full rebind.
        if ((flags & 0x4ffL) != 0L) {
            long countFlags = flags & 0x481L;
            if (countFlags != 0L) {
                // With no model, or a null count, `countValue` is 0, so delete is disabled. The
                // format string is still given the raw `count`, which may be null.
                ObservableField countField = model != null ? model.selectedCountState : null;
                updateRegistration(0, countField);
                Integer count = countField != null ? (Integer) countField.mValue : null;
                int countValue = count != null ? count.intValue() : 0;
                countString = this.countText.getResources().getString(R.string.history_selected_count, count);
                deleteEnabled = countValue > 0;
                if (countFlags != 0L) {
                    flags |= deleteEnabled ? 65536L : 32768L;
                }
                // A count of 3 gives alpha 1.0 and an enabled delete area. A count of 0 gives
                // 0.64, the dimmed look for a disabled button.
                deleteAlpha = deleteEnabled ? 1.0F : 0.64F;
            } else {
                countString = null;
                deleteEnabled = false;
            }
            long toggleFlags = flags & 0x484L;
            if (toggleFlags != 0L) {
                // `editingState` holds whether every entry is checked, as `onItemClicked` case 5
                // writes it. It picks between the deselect-all and select-all labels.
                ObservableField allCheckedField = model != null ? model.editingState : null;
                updateRegistration(2, allCheckedField);
                boolean allChecked = ViewDataBinding.safeUnbox(allCheckedField != null ? (Boolean) allCheckedField.mValue : null);
                if (toggleFlags != 0L) {
                    flags |= allChecked ? 262144L : 131072L;
                }
                toggleString = this.toggleText.getResources().getString(allChecked ? R.string.history_deselect_all : R.string.history_select_all);
            } else {
                toggleString = null;
            }
            if ((flags & 0x488L) != 0L) {
                ObservableField descriptionField = model != null ? model.searchQueryState : null;
                updateRegistration(3, descriptionField);
                description = descriptionField != null ? (String) descriptionField.mValue : null;
            } else {
                description = null;
            }
            long nameFlags = flags & 0x490L;
            if (nameFlags != 0L) {
                ObservableField nameField = model != null ? model.selectedItemNameState : null;
                updateRegistration(4, nameField);
                selectedName = nameField != null ? (String) nameField.mValue : null;
                // A null or empty name hides the title (GONE). Otherwise the title is VISIBLE.
                boolean empty = TextUtils.isEmpty(selectedName);
                if (nameFlags != 0L) {
                    flags |= empty ? 16384L : 8192L;
                }
                nameVisibility = empty ? View.GONE : View.VISIBLE;
            } else {
                nameVisibility = View.VISIBLE;
                selectedName = null;
            }
            long modeFlags = flags & 0x4a0L;
            if (modeFlags != 0L) {
                // A null mode counts as 0. Mode 0 is the normal mode: `containerLayout` is shown
                // while `secondaryLayout` and `footerLayout` are hidden. Any other value reverses
                // that.
                modeField = model != null ? model.modeState : null;
                updateRegistration(5, modeField);
                mode = modeField != null ? (Integer) modeField.mValue : null;
                modeValue = mode != null ? mode.intValue() : 0;
                normalMode = modeValue == 0 ? 1 : 0;
                if (modeFlags != 0L) {
                    flags |= normalMode != 0 ? 0x5000000L : 0x2800000L;
                }
                normalVisibility = normalMode != 0 ? View.VISIBLE : View.GONE;
                editVisibility = normalMode != 0 ? View.GONE : View.VISIBLE;
            } else {
                normalVisibility = View.VISIBLE;
                modeField = null;
                mode = null;
                modeValue = 0;
                normalMode = 0;
                editVisibility = View.VISIBLE;
            }
            // Mask `0x4e2` covers the checked (64), mode (32) and enabled (2) bits, because
            // `primaryLayout` depends on all three.
            long checkedFlags = flags & 0x4e2L;
            if (checkedFlags != 0L) {
                ObservableField checkedField = model != null ? model.checkedState : null;
                updateRegistration(6, checkedField);
                checked = ViewDataBinding.safeUnbox(checkedField != null ? (Boolean) checkedField.mValue : null);
                if (checkedFlags != 0L) {
                    flags |= checked ? 0x1000L : 0x800L;
                }
            } else {
                checked = false;
            }
        } else {
            deleteAlpha = 0.0F;
            editVisibility = View.VISIBLE;
            checked = false;
            countString = null;
            toggleString = null;
            deleteEnabled = false;
            description = null;
            nameVisibility = View.VISIBLE;
            selectedName = null;
            normalVisibility = View.VISIBLE;
            modeField = null;
            mode = null;
            modeValue = 0;
            normalMode = 0;
        }
        // Starts as 1 and stays 1 only if the mode read below turns out to be 0.
        int normalModeNow = 1;
        boolean enabled;
        // Bit 0x1000 is set only when `checked` was read as true, so `enabledState` is registered
        // and read only in that case. Otherwise `enabled` is false.
        if ((flags & 0x1000L) != 0L) {
            ObservableField enabledField = model != null ? model.enabledState : null;
            updateRegistration(1, enabledField);
            enabled = ViewDataBinding.safeUnbox(enabledField != null ? (Boolean) enabledField.mValue : null);
        } else {
            enabled = false;
        }
        long enabledFlags = flags & 0x4e2L;
        if (enabledFlags != 0L) {
            // `enabled` becomes checked AND enabled. Bit 0x100000 then records that both hold.
            if (!checked) {
                enabled = false;
            }
            if (enabledFlags != 0L) {
                flags = enabled ? flags | 0x100000L : flags | 0x80000L;
            }
        } else {
            enabled = false;
        }
        // the mode is read again when both the checked and the enabled state are set
        if ((flags & 0x100000L) != 0L) {
            if (model != null) {
                modeField = model.modeState;
            }
            updateRegistration(5, modeField);
            if (modeField != null) {
                mode = (Integer) modeField.mValue;
            }
            // If `modeState` is null, the value computed earlier (`modeValue`, 0 when mode was not
            // read) is used instead.
            if ((mode != null ? mode.intValue() : modeValue) != 0) {
                normalModeNow = 0;
            }
            if ((flags & 0x4a0L) != 0L) {
                flags |= normalModeNow != 0 ? 0x5000000L : 0x2800000L;
            }
            normalMode = normalModeNow;
        }
        long topFlags = flags & 0x4e2L;
        int topVisibility;
        if (topFlags != 0L) {
            // `primaryLayout` is VISIBLE only when checked, enabled and mode 0 all hold. For
            // example, checked true, enabled true and mode 1 gives GONE, and checked false gives
            // GONE whatever the mode.
            if (!enabled) {
                normalMode = 0;
            }
            if (topFlags != 0L) {
                flags |= normalMode != 0 ? 4194304L : 2097152L;
            }
            topVisibility = normalMode != 0 ? View.VISIBLE : View.GONE;
        } else {
            topVisibility = View.VISIBLE;
        }
        // Views are written only when their own bits are dirty, so an unrelated change leaves them
        // as they are.
        if ((flags & 0x4a0L) != 0L) {
            this.containerLayout.setVisibility(normalVisibility);
            this.secondaryLayout.setVisibility(editVisibility);
            this.footerLayout.setVisibility(editVisibility);
        }
        if ((flags & 0x4e2L) != 0L) {
            this.primaryLayout.setVisibility(topVisibility);
        }
        if ((flags & 0x481L) != 0L) {
            // `setAlpha` exists only from API level 11, so older levels skip the dimming and keep
            // only `setEnabled`.
            if (ViewDataBinding.SDK_INT >= 11) {
                this.secondaryLayout.setAlpha(deleteAlpha);
            }
            this.secondaryLayout.setEnabled(deleteEnabled);
            MediaStabilizeUtils.setText(this.countText, countString);
        }
        // Bit 1024 is set only by `invalidateAll`, so the listeners are attached once per full
        // rebind and not on every field change.
        if ((flags & 0x400L) != 0L) {
            this.secondaryLayout.setOnClickListener(this.deleteClick);
            this.toggleText.setOnClickListener(this.toggleClick);
            this.sortView.setOnClickListener(this.viewClick);
            this.cancelText.setOnClickListener(this.clearClick);
            this.titleText.setOnClickListener(this.characterClick);
        }
        if ((flags & 0x484L) != 0L) {
            MediaStabilizeUtils.setText(this.toggleText, toggleString);
        }
        if ((flags & 0x488L) != 0L) {
            MediaStabilizeUtils.setText(this.descriptionText, description);
        }
        // The adapter is set again only when the `adapter` variable changes (256) or on a full
        // rebind.
        if ((flags & 0x500L) != 0L) {
            this.recyclerView.setAdapter(dataModel);
        }
        if ((flags & 0x490L) != 0L) {
            MediaStabilizeUtils.setText(this.titleText, selectedName);
            this.titleText.setVisibility(nameVisibility);
        }
    }

    @Override
    public final boolean setVariable(int index, Object object) {
        if (36 == index) {
            this.selectionListener = (AiHistoryFragment.AiHistoryViewModel) object;
            synchronized (this) {
                this.dirtyFlags |= 128;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (1 == index) {
            this.adapter = (AiHistoryAdapter) object;
            synchronized (this) {
                this.dirtyFlags |= 256;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        }
        if (7 != index) {
            return false;
        }
        // Bit 512 falls in no mask of `executeBindings`, so setting `viewModel` changes no view:
        // `onItemClicked` reads it when a click happens.
        this.viewModel = (FragmentRef) object;
        synchronized (this) {
            this.dirtyFlags |= 512;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This replaces every pending bit with the full-rebind bit. That bit is in every mask,
            // so the next pass recomputes every view.
            this.dirtyFlags = 1024L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void onItemClicked(int position) {
        switch (position) {
            case 1:
                FragmentRef bindingListener = this.viewModel;
                if (bindingListener != null) {
                    // The analytics event is logged before any check, so it is recorded even when
                    // the menu does not open.
                    ImageCropUtil.logAnalyticsEvent(null, "ai_character");
                    AiHistoryFragment fragment = bindingListener.fragment;
                    // Only an explicit FALSE blocks the menu with a toast. A null internetState falls
                    // through to the connection check.
                    if (Boolean.FALSE.equals(fragment.aiStateViewModel.internetState.getValue())) {
                        ToastUtils.showToast(fragment.requireContext(), R.string.network_error);
                        break;
                    } else if (BleSessionHolder.manager.isConnected()) {
                        PopupWindow popupWindow = fragment.popupMenu;
                        // A second tap while the menu is open closes it, so the title works as a
                        // toggle.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            fragment.popupMenu.dismiss();
                            break;
                        } else {
                            List cosplayList = (List) fragment.historyViewModel.cosplayResult.getValue();
                            // The menu is built only from a non-empty cosplay list. An empty or
                            // null list is reported and fetched again, so the user has to tap
                            // again once it has loaded.
                            if (cosplayList != null && !cosplayList.isEmpty()) {
                                Context context = fragment.requireContext();
                                BottomDialog dialog = new BottomDialog(context, cosplayList);
                                fragment.popupMenu = dialog;
                                dialog.holder = new ViewModelHolder(fragment);
                                dialog.setTouchInterceptor(new ViewTouchListener(dialog, 8));
                                PopupWindow menu = fragment.popupMenu;
                                // The negative x offset centres the menu under `containerLayout`:
                                // a 600 px menu under a 200 px container gives -(300 - 100) =
                                // -200.
                                menu.showAsDropDown(fragment.binding.containerLayout, -((menu.getWidth() / 2) - (fragment.binding.containerLayout.getWidth() / 2)), 0);
                                LottieListBinding uiComponent = fragment.binding;
                                if (uiComponent != null) {
                                    // The arrow drawable on the end of the title is set only after
                                    // the menu is shown, and only when the fragment's binding is
                                    // non-null.
                                    uiComponent.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_end, 0);
                                    break;
                                }
                            } else {
                                AppLog.logTrace("cosplayList is empty, showPopupWindow failure");
                                fragment.historyViewModel.requestCosplayList();
                                break;
                            }
                        }
                    } else {
                        Context context = fragment.requireContext();
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.title = fragment.getString(R.string.dialogue_start_failed);
                        builder.cancelable = true;
                        builder.setPositiveButton(R.string.action_ok, new TaggedDelegate(fragment, 1));
                        builder.show();
                        break;
                    }
                }
                break;
            case 2:
                FragmentRef bindingListener2 = this.viewModel;
                if (bindingListener2 != null) {
                    AiSessionController controller = AiRuntime.controller;
                    // A running chat is ended before the settings activity is opened.
                    if (AiSessionController.isChatInProgress()) {
                        AiSessionController.exitChat();
                    }
                    AiHistoryFragment fragment = bindingListener2.fragment;
                    Context context = fragment.requireContext();
                    fragment.startActivity(new Intent(context, SettingAIActivity.class));
                    break;
                }
                break;
            case 3:
                FragmentRef bindingListener3 = this.viewModel;
                if (bindingListener3 != null) {
                    AiHistoryFragment fragment = bindingListener3.fragment;
                    // Delete asks the adapter for the checked count directly rather than using
                    // `selectedCountState`. With zero checked entries the only effect is the log
                    // line.
                    boolean isDeleteEnable = fragment.adapter.countCheckedFields() > 0;
                    StringBuilder sb = new StringBuilder();
                    sb.append("deleteAiHistory, isDeleteEnable = ");
                    sb.append(isDeleteEnable);
                    AppLog.logInfoDefault(sb.toString());
                    if (isDeleteEnable) {
                        Context context = fragment.requireContext();
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.title = fragment.getString(R.string.delete_confirm_message);
                        builder.cancelable = true;
                        builder.setNegativeButton(R.string.action_cancel_delete, new DialogAction(1));
                        // Only the positive button passes the fragment on, through
                        // `FragmentActionCallback` with id 8. Cancel closes the dialog.
                        builder.setPositiveButton(R.string.action_ok, new FragmentActionCallback(fragment, 8));
                        builder.show();
                        break;
                    }
                }
                break;
            case 4:
                FragmentRef bindingListener4 = this.viewModel;
                if (bindingListener4 != null) {
                    // Cancel returns the fragment to mode 0, the normal mode, which the mode
                    // bindings show as the default layout.
                    bindingListener4.fragment.setMode(0);
                    break;
                }
                break;
            case 5:
                FragmentRef bindingListener5 = this.viewModel;
                if (bindingListener5 != null) {
                    AiHistoryFragment fragment = bindingListener5.fragment;
                    AiHistoryAdapter historyAdapter = fragment.adapter;
                    // Flips between checking every entry and unchecking every entry, based on
                    // whether all entries are checked now.
                    historyAdapter.setAllChecked(!historyAdapter.allFieldsChecked());
                    ObservableValue allCheckedState = fragment.viewModel.editingState;
                    AiHistoryAdapter items = fragment.adapter;
                    // Both states are read back from the adapter after the change and not assumed.
                    // Setting them fires `onFieldChange` for the toggle label and the count and
                    // delete area.
                    allCheckedState.set(items.allFieldsChecked());
                    fragment.viewModel.selectedCountState.set(items.countCheckedFields());
                    break;
                }
                break;
        }
    }
}

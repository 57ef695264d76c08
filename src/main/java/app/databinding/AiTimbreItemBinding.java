/*
 * Binds one row of a single-choice list, made of a title, a check icon and a divider, to three
 * observable fields of the row's ListItem (last, selected and title), and turns a tap on the row
 * into a selection change. Setters and field callbacks set bits in dirtyFlags and request a
 * rebind. executeBindings takes and clears those bits under the lock, then updates only the views
 * whose bits are set. A tap reaches onItemClicked through clickListener. That method moves the
 * selection inside the row's ItemAdapter and passes the chosen index to the adapter's
 * TaskDispatcher, whose kind decides whether a voice or a language is saved.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.dispatch.TaskDispatcher;
import app.keepalive.AppUtils;
import app.keepalive.LanguageHelper;
import app.observable.ObservableValue;
import app.sheet.ItemAdapter;
import app.sheet.ItemViewHolder;
import app.sheet.ListItem;
import app.sheet.OptionsSheet;
import com.dravelio.glasses.home.ai.ui.SettingAIActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreItem;

public class AiTimbreItemBinding extends ChooserBinding implements ItemClickCallback {
    /**
     * Bit 1 marks a change to the last field, 2 to selected, 4 to title, 8 a new sourceItem, 16 a
     * new targetItem and 32 a full invalidate. The constructor's invalidateAll replaces the
     * starting -1 with 32.
     */
    public long dirtyFlags = -1L;
    public final LinearLayout container;
    public final TextView titleText;
    public final ImageView checkIcon;
    public final View divider;
    /**
     * Created with callback id 1 and attached to the container only on a full invalidate.
     * onItemClicked does not look at the id.
     */
    public final PositionClickListener clickListener;

    public AiTimbreItemBinding(View view) {
        // Four slots, 0 to 3, are mapped from the view tree, and no id-indexed views are passed.
        this(view, ViewDataBinding.mapBindings(view, 4, null, null));
    }

    private AiTimbreItemBinding(View view, Object[] bindings) {
        // The 3 passed up matches the three registration slots 0, 1 and 2 used in executeBindings.
        super(3, view, null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.checkIcon = (ImageView) bindings[2];
        this.checkIcon.setTag(null);
        this.divider = (View) bindings[3];
        this.divider.setTag(null);
        setRootTag(view);
        this.clickListener = new PositionClickListener(this, 1);
        // Sets bit 32 so that the first executeBindings fills every view and attaches the
        // listener.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long flags;
        // Flags are copied and zeroed under the lock. A change that arrives while views are being
        // updated then sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        ListItem item = this.sourceItem;
        String title = null;
        int checkVisibility = View.VISIBLE;
        int dividerVisibility;
        int hiddenCheckVisibility;
        // Mask 0x2f covers bits 1, 2, 4, 8 and 32. A change to targetItem alone (bit 16) reads no
        // fields.
        if ((0x2fL & flags) != 0L) {
            // The divider is recomputed when last changed, when the item was replaced, or on a
            // full invalidate.
            long lastDirty = flags & 0x29L;
            if (lastDirty != 0L) {
                ObservableField lastField;
                if (item != null) {
                    lastField = item.last;
                } else {
                    lastField = null;
                }

                // Slot 0 ties the last field to case 0 of onFieldChange, so a later change to it
                // sets bit 1.
                updateRegistration(0, lastField);
                boolean isLast = ViewDataBinding.safeUnbox(lastField != null ? (Boolean) lastField.mValue : null);
                if (lastDirty != 0L) {
                    flags |= isLast ? 512L : 256L;
                }

                // The final row hides its divider: last TRUE gives GONE, and FALSE gives VISIBLE.
                if (isLast) {
                    dividerVisibility = View.GONE;
                } else {
                    dividerVisibility = View.VISIBLE;
                }
            } else {
                dividerVisibility = View.VISIBLE;
            }

            long selectedDirty = flags & 0x2aL;
            int isSelected;
            if (selectedDirty != 0L) {
                ObservableField selectedField;
                if (item != null) {
                    selectedField = item.selected;
                } else {
                    selectedField = null;
                }

                updateRegistration(1, selectedField);
                // Example: selected holding TRUE gives 1 and leaves the check icon VISIBLE. FALSE
                // gives 0 and INVISIBLE, so the row keeps the icon's space.
                isSelected = ViewDataBinding.safeUnbox(selectedField != null ? (Boolean) selectedField.mValue : null) ? 1 : 0;
                if (selectedDirty != 0L) {
                    flags |= isSelected != 0 ? 128L : 64L;
                }

                if (isSelected == 0) {
                    checkVisibility = View.INVISIBLE;
                }
            } else {
                isSelected = 0;
            }

            if ((flags & 0x2cL) != 0L) {
                ObservableField titleField;
                if (item != null) {
                    titleField = item.title;
                } else {
                    titleField = null;
                }

                updateRegistration(2, titleField);
                if (titleField != null) {
                    title = (String) titleField.mValue;
                }
            }

            // From here on, hiddenCheckVisibility holds the icon's visibility and checkVisibility
            // holds the selected flag as 0 or 1. The titleText.setSelected call below reads that
            // flag.
            hiddenCheckVisibility = checkVisibility;
            checkVisibility = isSelected;
        } else {
            hiddenCheckVisibility = View.VISIBLE;
            dividerVisibility = View.VISIBLE;
        }

        // Only a full invalidate attaches the listener, so field changes never reattach it.
        if ((0x20L & flags) != 0L) {
            this.container.setOnClickListener(this.clickListener);
        }

        if ((flags & 0x2aL) != 0L) {
            // Example: a row that turns selected gets titleText selected and a VISIBLE icon in the
            // same pass, because both depend on bit 2.
            this.titleText.setSelected(checkVisibility != 0);
            this.checkIcon.setVisibility(hiddenCheckVisibility);
        }

        if ((flags & 0x2cL) != 0L) {
            MediaStabilizeUtils.setText(this.titleText, title);
        }

        // The divider changes only with bits 1, 8 or 32, so a title or selection change leaves it
        // as it is.
        if ((flags & 0x29L) != 0L) {
            this.divider.setVisibility(dividerVisibility);
        }

    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit reports pending work, including bit 16 from setTargetItem, which
            // updates no view.
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 32L;
        }

        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Local ids follow the registration slots: 0 is last, 1 is selected and 2 is title. Only
        // fieldId 0 sets a bit. Any other fieldId returns false and leaves dirtyFlags unchanged.
        switch (localFieldId) {
            case 0:
                object = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 1L;
                        return true;
                    }
                }

                return false;
            case 1:
                object = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2L;
                        return true;
                    }
                }

                return false;
            case 2:
                object = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 4L;
                        return true;
                    }
                }

                return false;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object object) {
        // Id 36 takes the ListItem and id 7 takes the ItemViewHolder. Any other id is refused with
        // false.
        if (36 == variableId) {
            this.setSourceItem((ListItem) object);
            return true;
        } else if (7 == variableId) {
            this.setTargetItem((ItemViewHolder) object);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void setTargetItem(ItemViewHolder holder) {
        // The holder is read only by onItemClicked, so its bit 16 is in none of the masks that
        // update views.
        this.targetItem = holder;
        synchronized (this) {
            this.dirtyFlags |= 16L;
        }

        notifyPropertyChanged(7);
        this.requestRebind();
    }

    @Override
    public final void setSourceItem(ListItem item) {
        // Bit 8 is in all three field masks, so a new item rereads last, selected and title and
        // moves all three registrations to it.
        this.sourceItem = item;
        synchronized (this) {
            this.dirtyFlags |= 8L;
        }

        notifyPropertyChanged(36);
        this.requestRebind();
    }

    @Override
    public final void onItemClicked(int callbackId) {
        // Does nothing when there is no holder, when its position is -1, or when the tapped row is
        // already the adapter's selectedIndex.
        ItemViewHolder holder = this.targetItem;
        if (holder != null) {
            int position = holder.position;
            if (position != -1) {
                ItemAdapter adapter = holder.adapter;
                int previousIndex = adapter.selectedIndex;
                if (position != previousIndex) {
                    // The range check skips clearing the old row when selectedIndex is negative or
                    // past the end of the list, for example -1 before any choice. The tapped row
                    // is then set to TRUE.
                    if (previousIndex >= 0 && previousIndex < adapter.getItems().size()) {
                        ((ListItem) adapter.getItems().get(adapter.selectedIndex)).selected.set(Boolean.FALSE);
                    }

                    ((ListItem) adapter.getItems().get(holder.position)).selected.set(Boolean.TRUE);
                    // Example: with selectedIndex 2, a tap on row 0 clears row 2, sets row 0,
                    // stores 0 and passes 0 to the dispatcher below.
                    int selected = holder.position;
                    adapter.selectedIndex = selected;
                    TaskDispatcher dispatcher = adapter.listener;
                    if (dispatcher != null) {
                        // Kind 12 carries the settings activity and a sheet, as built by the voice
                        // picker in SettingAiBinding2. Any other kind, such as the 13 built by its
                        // language picker, is read as a String[] of names plus a sheet.
                        switch (dispatcher.kind) {
                            case 12: {
                                SettingAIActivity activity = (SettingAIActivity) dispatcher.target;
                                // The index is applied to activity.items, so the adapter's rows
                                // are taken to be in that list's order. The item is saved as the
                                // voice, and its name becomes the voice description before the
                                // speed is shown and the sheet closes.
                                AiTimbreItem timbre = (AiTimbreItem) activity.items.get(selected);
                                AppUtils.saveAiVoice(timbre);
                                SettingAIActivity.viewModel.voiceDescription.set((String) timbre.name.mValue);
                                activity.showAiSpeed();
                                ((OptionsSheet) dispatcher.argument).dismiss();
                                break;
                            }
                            default: {
                                SettingAIActivity.SettingViewModel model = SettingAIActivity.viewModel;
                                // One index feeds saveAiLanguageCode, the names array for
                                // voiceLabel and LANGUAGE_CODES for voiceDuration, so all three
                                // must line up position by position.
                                LanguageHelper.saveAiLanguageCode(selected);
                                SettingAIActivity.viewModel.voiceLabel.set(((String[]) dispatcher.target)[selected]);
                                SettingAIActivity.viewModel.voiceDuration.set(LanguageHelper.LANGUAGE_CODES[selected]);
                                ((OptionsSheet) dispatcher.argument).dismiss();
                                break;
                            }
                        }
                    }
                }
            }
        }

    }
}

/*
 * Binds a memory-record edit screen to a detail view model and an owner holder. The alarm-set live
 * data drives contentLayout's visibility and the toggle switch. Six click positions route into the
 * owning fragment. setVariable stores the presenter (bit 2) or the listener holder (bit 4),
 * onFieldChange marks bit 1 when the observed live data changes, and executeBindings reads and
 * clears the bits under the lock. Click handlers look up the holder, fragment and view model when
 * the click happens, so replacing the holder needs no rebind.
 */
package app.databinding;

import app.binding3.CreateWeakListener;
import app.binding3.ViewDataBinding;
import app.binding3.WeakListener;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.keepalive.AppUtils;
import app.listeners.DetailHolder;
import app.listeners.MemoryDetailFragment;
import app.listeners.MemoryDetailViewModel;
import app.listeners.OwnerHolder;
import app.listeners.PopupDialog;
import app.media3.MediaUtils;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

public class MemoryRecordEditBinding extends SettingsEditBinding implements ItemClickCallback {
    public final PositionClickListener mCallback1;
    public final PositionClickListener mCallback2;
    public final PositionClickListener mCallback3;
    public final PositionClickListener mCallback4;
    public final PositionClickListener mCallback5;
    public final PositionClickListener mCallback6;
    public long mDirtyFlags;
    /**
     * Slots 8 to 17 are found by view id. Slots 0 to 7 are tagged views whose tags the constructor
     * clears.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.dialogTitle, 8);
        viewIdMap.put(R.id.message_edit, 9);
        viewIdMap.put(R.id.editText, 10);
        viewIdMap.put(R.id.textView, 11);
        viewIdMap.put(R.id.inputField, 12);
        viewIdMap.put(R.id.labelView, 13);
        viewIdMap.put(R.id.memory_record_edit_view14, 14);
        viewIdMap.put(R.id.hintView, 15);
        viewIdMap.put(R.id.memory_record_edit_view16, 16);
        viewIdMap.put(R.id.memory_record_edit_text_view, 17);
    }

    public MemoryRecordEditBinding(View view) {
        // Eighteen slots: 0 to 7 from tags and 8 to 17 from viewIdMap.
        this(view, ViewDataBinding.mapBindings(view, 18, null, viewIdMap));
    }

    private MemoryRecordEditBinding(View view, Object[] bindings) {
        // The superclass takes 14 of the views in its own parameter order, which differs from slot
        // order.
        super(null, view, (Button) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (LinearLayout) bindings[7], (EditText) bindings[12], (FrameLayout) bindings[8], (ImageView) bindings[4], (LinearLayout) bindings[5], (RelativeLayout) bindings[10], (RelativeLayout) bindings[9], (SwitchCompat) bindings[6], (TextView) bindings[13], (TextView) bindings[15], (TextView) bindings[11]);
        // the remaining bound views are only type-checked
        ImageView imageView = (ImageView) bindings[16];
        LinearLayout linearLayout = (LinearLayout) bindings[14];
        TextView textView = (TextView) bindings[17];
        // The -1 is overwritten by invalidateAll's 8 at the end of the constructor.
        this.mDirtyFlags = -1L;
        this.messageView.setTag(null);
        this.contentLayout.setTag(null);
        this.iconView.setTag(null);
        this.rootLayout.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.toggleSwitch.setTag(null);
        this.titleView.setTag(null);
        this.confirmButton.setTag(null);
        setRootTag(view);
        // Creation order does not matter. Position 1 is confirmButton, 2 titleView, 3 messageView,
        // 4 iconView, 5 rootLayout and 6 contentLayout, as set in executeBindings.
        this.mCallback5 = new PositionClickListener(this, 5);
        this.mCallback3 = new PositionClickListener(this, 3);
        this.mCallback1 = new PositionClickListener(this, 1);
        this.mCallback6 = new PositionClickListener(this, 6);
        this.mCallback4 = new PositionClickListener(this, 4);
        this.mCallback2 = new PositionClickListener(this, 2);
        // Sets bit 8 so the first pass attaches all six listeners and binds the alarm views.
        invalidateAll();
    }

    @Override // app.click.ItemClickCallback
    public final void onItemClicked(int i) {
        // Every case does nothing when listener is null.
        switch (i) {
            case 1:
                OwnerHolder ownerHolder4 = this.listener;
                if (ownerHolder4 != null) {
                    MemoryDetailFragment memoryDetailFragment6 = ownerHolder4.owner;
                    // Without an image the reminder check and save are skipped, and the screen
                    // goes straight to returning its result.
                    if (memoryDetailFragment6.hasImage()) {
                        Boolean bool5 = memoryDetailFragment6.viewModel.alarmSetLiveData.getValue();
                        Long l8 = memoryDetailFragment6.viewModel.reminderTimeLiveData.getValue();
                        MemoryRecord memoryRecord3 = memoryDetailFragment6.viewModel.recordLiveData.getValue();
                        if (memoryRecord3 != null) {
                            MemoryRecord memoryRecord4 = memoryDetailFragment6.viewModel.currentRecord;
                            boolean z;
                            // z true means the edited alarm flag and time match currentRecord; a
                            // null live value counts as a match. Example: flag true against
                            // hasReminder true, time 1000 against 1000, gives z true and no save.
                            if (memoryRecord4 == null) {
                                z = false;
                            } else {
                                z = (bool5 == null || bool5.booleanValue() == memoryRecord4.isHasReminder()) && (l8 == null || l8.equals(memoryRecord4.getReminderTime()));
                            }
                            if (!z) {
                                boolean equals = Boolean.TRUE.equals(bool5);
                                // When the reminder is on and the time is null or isTimeoutElapsed
                                // returns false, the toast shows and the method returns before
                                // finishing, so the screen stays open.
                                if (equals && (l8 == null || !MediaUtils.isTimeoutElapsed(l8, System.currentTimeMillis()))) {
                                    memoryDetailFragment6.showToast(memoryDetailFragment6.getString(R.string.memory_reminder_time_passed));
                                    return;
                                }
                                long calendarEventId = memoryRecord3.getCalendarEventId();
                                if (equals) {
                                    // Without calendar permission no event is added, but the
                                    // record is still saved below.
                                    if (AppUtils.hasCalendarPermission(memoryDetailFragment6.requireContext())) {
                                        memoryDetailFragment6.addToCalendar(l8);
                                    }
                                } else if (calendarEventId != -1) {
                                    if (AppUtils.hasCalendarPermission(memoryDetailFragment6.requireContext())) {
                                        AppUtils.deleteCalendarEvent(memoryDetailFragment6.requireContext(), calendarEventId);
                                    }
                                    // The id is reset to -1 whether or not the delete call ran.
                                    memoryRecord3.setCalendarEventId(-1L);
                                }
                                memoryDetailFragment6.viewModel.saveRecord();
                            }
                        }
                    }
                    // Reached on every path with a listener except the toast return above.
                    memoryDetailFragment6.setResultAndReturn();
                    if (memoryDetailFragment6.getActivity() != null) {
                        memoryDetailFragment6.getActivity().finish();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                OwnerHolder ownerHolder5 = this.listener;
                if (ownerHolder5 != null) {
                    MemoryDetailFragment memoryDetailFragment7 = ownerHolder5.owner;
                    SettingsEditBinding settingsEditBinding2 = memoryDetailFragment7.binding;
                    MemoryDetailViewModel memoryDetailViewModel = memoryDetailFragment7.viewModel;
                    MemoryRecord memoryRecord5 = memoryDetailViewModel.currentRecord;
                    if (memoryRecord5 != null) {
                        // recordLiveData receives the result of copyRecord. The title, alarm flag
                        // and time are then reset from currentRecord.
                        MemoryRecord memoryRecordCopyRecord = MemoryDetailViewModel.copyRecord(memoryRecord5);
                        memoryDetailViewModel.recordLiveData.setValue(memoryRecordCopyRecord);
                        memoryDetailViewModel.titleLiveData.setValue(memoryDetailViewModel.currentRecord.getContent());
                        memoryDetailViewModel.alarmSetLiveData.setValue(Boolean.valueOf(memoryDetailViewModel.currentRecord.isHasReminder()));
                        memoryDetailViewModel.reminderTimeLiveData.setValue(memoryDetailViewModel.currentRecord.getReminderTime());
                    }
                    MemoryRecord memoryRecord6 = memoryDetailFragment7.viewModel.currentRecord;
                    if (memoryRecord6 != null) {
                        String str4;
                        // Null content becomes "", so setText and length() get a string.
                        if (memoryRecord6.getContent() == null) {
                            str4 = "";
                        } else {
                            str4 = memoryRecord6.getContent();
                        }
                        settingsEditBinding2.inputField.setText(str4);
                        memoryDetailFragment7.updateCharCount(str4.length());
                        memoryDetailFragment7.updateReminderState(memoryRecord6);
                    }
                    // Runs even when there is no currentRecord, so the alarm edit state is
                    // switched off in every case.
                    memoryDetailFragment7.viewModel.alarmEnabled.setValue(Boolean.FALSE);
                    return;
                }
                return;
            case 3:
                OwnerHolder ownerHolder6 = this.listener;
                if (ownerHolder6 != null) {
                    MemoryDetailFragment memoryDetailFragment8 = ownerHolder6.owner;
                    SettingsEditBinding settingsEditBinding3 = memoryDetailFragment8.binding;
                    Boolean bool7 = memoryDetailFragment8.viewModel.alarmSetLiveData.getValue();
                    Long l9 = memoryDetailFragment8.viewModel.reminderTimeLiveData.getValue();
                    // Time checks apply only while the reminder is on. Example: a time of 0 shows
                    // the missing toast, and a positive time for which isTimeoutElapsed returns
                    // false shows the passed toast.
                    if (Boolean.TRUE.equals(bool7)) {
                        if (l9 == null || l9.longValue() <= 0) {
                            Toast.makeText(memoryDetailFragment8.requireContext(), memoryDetailFragment8.getString(R.string.memory_reminder_time_missing), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (!MediaUtils.isTimeoutElapsed(l9, System.currentTimeMillis())) {
                            Toast.makeText(memoryDetailFragment8.requireContext(), memoryDetailFragment8.getString(R.string.memory_reminder_time_passed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    String str6;
                    // A null Editable text is read as "".
                    if (settingsEditBinding3.inputField.getText() != null) {
                        str6 = settingsEditBinding3.inputField.getText().toString();
                    } else {
                        str6 = "";
                    }
                    // Saving needs an image or non-blank text. Example: "  " trims to empty, so
                    // without an image the no-content toast shows.
                    if (memoryDetailFragment8.hasImage() || !str6.trim().isEmpty()) {
                        MemoryDetailViewModel memoryDetailViewModel2 = memoryDetailFragment8.viewModel;
                        String str7;
                        if (str6 == null) {
                            str7 = "";
                        } else {
                            str7 = str6;
                        }
                        memoryDetailViewModel2.titleLiveData.setValue(str7);
                        // Writes the content into the live record and sets it again so observers
                        // are notified.
                        androidx.lifecycle.MutableLiveData recordLiveData = memoryDetailViewModel2.recordLiveData;
                        MemoryRecord memoryRecord7 = (MemoryRecord) recordLiveData.getValue();
                        if (memoryRecord7 != null) {
                            memoryRecord7.setContent(str7);
                            recordLiveData.setValue(memoryRecord7);
                        }
                        // Re-read after the update so the calendar handling works on the record
                        // now held.
                        MemoryRecord memoryRecord8 = memoryDetailFragment8.viewModel.recordLiveData.getValue();
                        if (memoryRecord8 != null) {
                            boolean equals2 = Boolean.TRUE.equals(bool7);
                            long calendarEventId3 = memoryRecord8.getCalendarEventId();
                            if (!equals2) {
                                if (calendarEventId3 != -1) {
                                    if (AppUtils.hasCalendarPermission(memoryDetailFragment8.requireContext())) {
                                        AppUtils.deleteCalendarEvent(memoryDetailFragment8.requireContext(), calendarEventId3);
                                    }
                                    memoryRecord8.setCalendarEventId(-1L);
                                }
                            } else if (!AppUtils.hasCalendarPermission(memoryDetailFragment8.requireContext())) {
                                memoryDetailFragment8.showToast(memoryDetailFragment8.getString(R.string.memory_no_calendar_permission));
                                memoryDetailFragment8.viewModel.setReminder(0L, false);
                            } else {
                                long j3;
                                if (l9 == null) {
                                    j3 = 0;
                                } else {
                                    j3 = l9.longValue();
                                }
                                memoryDetailFragment8.addToCalendar(j3);
                            }
                        }
                        // Puts the untrimmed text back and refreshes the character count from it.
                        settingsEditBinding3.inputField.setText(str6);
                        memoryDetailFragment8.updateCharCount(str6.length());
                        memoryDetailFragment8.viewModel.alarmEnabled.setValue(Boolean.FALSE);
                        // Runs after the calendar step, so an event id reset to -1 on the live
                        // record is already in place when saving.
                        memoryDetailFragment8.viewModel.saveRecord();
                        return;
                    }
                    Toast.makeText(memoryDetailFragment8.requireContext(), memoryDetailFragment8.getString(R.string.memory_reminder_no_content), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 4:
                OwnerHolder ownerHolder7 = this.listener;
                if (ownerHolder7 != null) {
                    MemoryDetailFragment memoryDetailFragment9 = ownerHolder7.owner;
                    MemoryRecord memoryRecord9 = memoryDetailFragment9.viewModel.recordLiveData.getValue();
                    if (memoryRecord9 != null && memoryRecord9.getImagePath() != null) {
                        // Opens only when the record and its image path are both present; the
                        // fragment travels with the dialog as a DetailHolder payload.
                        PopupDialog payload = new PopupDialog(memoryDetailFragment9.requireContext(), memoryRecord9.getImagePath());
                        payload.payload = new DetailHolder(memoryDetailFragment9);
                        payload.show();
                        return;
                    }
                    return;
                }
                return;
            case 5:
                OwnerHolder ownerHolder8 = this.listener;
                if (ownerHolder8 != null) {
                    ownerHolder8.owner.onSetAlarmClicked();
                    return;
                }
                return;
            case 6:
                OwnerHolder ownerHolder9 = this.listener;
                if (ownerHolder9 != null) {
                    MemoryDetailFragment memoryDetailFragment10 = ownerHolder9.owner;
                    // A null alarmEnabled counts as false, which leads to the toast unless there
                    // is an image.
                    if (memoryDetailFragment10.hasImage() || Boolean.TRUE.equals(memoryDetailFragment10.viewModel.alarmEnabled.getValue())) {
                        memoryDetailFragment10.showDateTimePicker();
                        return;
                    } else {
                        memoryDetailFragment10.showToast(memoryDetailFragment10.getString(R.string.memory_reminder_set));
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void executeBindings() {
        boolean z;
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        MemoryDetailViewModel memoryDetailViewModel = this.presenter;
        // Bits 1, 2 and 8 are field changed, presenter replaced and initial pass. Bit 4 (holder
        // replaced) is left out, because clicks read the holder live.
        long j2 = j & 11;
        int i = View.VISIBLE;
        if (j2 != 0) {
            androidx.lifecycle.MutableLiveData alarmSet;
            if (memoryDetailViewModel != null) {
                alarmSet = memoryDetailViewModel.alarmSetLiveData;
            } else {
                alarmSet = null;
            }
            // (re)registers the live data observer for field 0
            this.mInLiveDataRegisterObserver = true;
            try {
                CreateWeakListener createListener = ViewDataBinding.CREATE_LIVE_DATA_LISTENER;
                // A null source drops the old observer, so the previous presenter's data no longer
                // triggers rebinds. The same target keeps its observer, and a new target replaces
                // it.
                if (alarmSet == null) {
                    WeakListener weakListener = this.mLocalFieldObservers[0];
                    if (weakListener != null) {
                        weakListener.unregister();
                    }
                } else {
                    WeakListener weakListener = this.mLocalFieldObservers[0];
                    if (weakListener == null) {
                        registerTo(0, alarmSet, createListener);
                    } else if (weakListener.mTarget != alarmSet) {
                        weakListener.unregister();
                        registerTo(0, alarmSet, createListener);
                    }
                }
            } finally {
                this.mInLiveDataRegisterObserver = false;
            }
            // A null presenter or a null value gives false. That hides contentLayout (GONE) and
            // unchecks the switch.
            z = ViewDataBinding.safeUnbox(alarmSet != null ? (Boolean) alarmSet.getValue() : null);
            if (j2 != 0) {
                j = z ? j | 32 : j | 16;
            }
            if (!z) {
                i = View.GONE;
            }
        } else {
            z = false;
        }
        // Listeners are attached only on the initial pass, bit 8.
        if ((j & 8) != 0) {
            this.confirmButton.setOnClickListener(this.mCallback1);
            this.titleView.setOnClickListener(this.mCallback2);
            this.messageView.setOnClickListener(this.mCallback3);
            this.contentLayout.setOnClickListener(this.mCallback6);
            this.iconView.setOnClickListener(this.mCallback4);
            this.rootLayout.setOnClickListener(this.mCallback5);
        }
        // Visibility and checked state are applied together, from the same unboxed z.
        if ((j & 11) != 0) {
            this.contentLayout.setVisibility(i);
            FileMover.setChecked(this.toggleSwitch, z);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning 8 replaces any pending bits; bit 8 alone satisfies both checks in
            // executeBindings.
            this.mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        // Only observer slot 0 with field id 0 marks bit 1; anything else returns false and
        // requests no rebind.
        if (i != 0) {
            return false;
        }
        androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) obj;
        if (i2 != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Variable id 36 is the presenter and id 8 the owner holder. Other ids are rejected.
        if (36 == i) {
            this.presenter = (MemoryDetailViewModel) obj;
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        } else if (8 != i) {
            return false;
        } else {
            this.listener = (OwnerHolder) obj;
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            notifyPropertyChanged(8);
            requestRebind();
            return true;
        }
    }
}

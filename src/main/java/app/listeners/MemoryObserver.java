/*
 * Keeps a memory detail screen in step with its view model by serving as the observer for four
 * LiveData values, with the branch chosen by kind. Kind 0 takes a MemoryRecord, 1 takes a Boolean
 * that switches the text field between editing and viewing, 2 takes a Boolean for the reminder
 * switch, and any other kind takes a Long reminder time. Branch 2 and the default branch both
 * decide whether the reminder panel shows, and each reads the other value back from the view
 * model, so a change to either one re-runs the check.
 */
package app.listeners;

import app.callback.DispatchRunnable;

import app.databinding.SettingsEditBinding;

import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

public final class MemoryObserver implements Observer {
    /**
     * Chooses the branch in onChanged. One instance is built per observed value, so the kind must
     * match the type that LiveData emits, or the cast in that branch throws.
     */
    public final int kind;
    public final MemoryDetailFragment fragment;

    public MemoryObserver(MemoryDetailFragment memoryDetailFragment, int kind) {
        this.kind = kind;
        this.fragment = memoryDetailFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.kind;
        MemoryDetailFragment memoryDetailFragment = this.fragment;
        switch (i) {
            case 0:
                MemoryRecord record = (MemoryRecord) obj;
                // A null record leaves the screen unchanged.
                if (record == null) {
                    memoryDetailFragment.getClass();
                    return;
                } else {
                    Boolean editing = memoryDetailFragment.viewModel.alarmEnabled.getValue();
                    // The record is bound only when alarmEnabled is null or false. While it is
                    // true, an incoming record does not overwrite what is on screen.
                    if (editing == null || !editing.booleanValue()) {
                        memoryDetailFragment.bindRecord(record);
                        return;
                    }
                    return;
                }
            case 1:
                Boolean bool = (Boolean) obj;
                if (bool == null) {
                    memoryDetailFragment.getClass();
                    return;
                }
                SettingsEditBinding settingsEditBinding = memoryDetailFragment.binding;
                // Focusability, touch focus, cursor and button state all follow the one flag, so
                // the field can be typed into only in editing mode.
                settingsEditBinding.inputField.setFocusable(bool.booleanValue());
                EditText editText = settingsEditBinding.inputField;
                editText.setFocusableInTouchMode(bool.booleanValue());
                editText.setCursorVisible(bool.booleanValue());
                memoryDetailFragment.updateButtonsEnabled(bool.booleanValue());
                if (bool.booleanValue()) {
                    SettingsEditBinding editingBinding = memoryDetailFragment.binding;
                    // Edit mode shows the first row and
                    // hides the second; viewing mode below does the reverse.
                    editingBinding.secondRow.setVisibility(View.GONE);
                    editingBinding.firstRow.setVisibility(View.VISIBLE);
                    EditText editingField = editingBinding.inputField;
                    editingField.requestFocus();
                    // Setting the selection to the text length puts the cursor after the last
                    // character, for example at 5 for a five-character text.
                    if (editingField.getText() != null) {
                        editingField.setSelection(editingField.getText().length());
                    }
                    // Posting queues the DispatchRunnable on the field's message queue, so it runs
                    // after this callback and after the focus request above.
                    editingField.post(new DispatchRunnable(25, memoryDetailFragment, editingBinding));
                    return;
                }
                SettingsEditBinding viewingBinding = memoryDetailFragment.binding;
                viewingBinding.secondRow.setVisibility(View.VISIBLE);
                viewingBinding.firstRow.setVisibility(View.GONE);
                EditText viewingField = viewingBinding.inputField;
                viewingField.clearFocus();
                // Leaving editing drops focus and hides the soft keyboard for this window. The
                // service lookup may return null, and that case is skipped.
                InputMethodManager inputMethodManager = (InputMethodManager) memoryDetailFragment.requireContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(viewingField.getWindowToken(), 0);
                }
                MemoryRecord currentRecord = memoryDetailFragment.viewModel.recordLiveData.getValue();
                if (currentRecord != null) {
                    SettingsEditBinding recordBinding = memoryDetailFragment.binding;
                    String content = currentRecord.getContent();
                    // A null content counts as empty, so with content null and field text "abc"
                    // the field is set to "" and the count to 0. When the texts already match,
                    // nothing is written or recounted.
                    if (content == null) {
                        content = "";
                    }
                    EditText recordField = recordBinding.inputField;
                    Editable text = recordField.getText();
                    if (!(text != null ? recordField.getText().toString() : "").equals(content)) {
                        recordBinding.inputField.setText(content);
                        memoryDetailFragment.updateCharCount(content.length());
                        return;
                    }
                    return;
                }
                return;
            case 2:
                Boolean enabled = (Boolean) obj;
                if (enabled == null) {
                    memoryDetailFragment.getClass();
                    return;
                }
                SettingsEditBinding reminderBinding = memoryDetailFragment.binding;
                // The switch is set only when it disagrees with the value, so no redundant
                // setChecked call is made.
                if (enabled.booleanValue() != reminderBinding.toggleSwitch.isChecked()) {
                    reminderBinding.toggleSwitch.setChecked(enabled.booleanValue());
                }
                Long reminderTime = memoryDetailFragment.viewModel.reminderTimeLiveData.getValue();
                // In this branch the panel needs the alarm on and a reminder time later than now.
                // A time one minute in the past hides it.
                if (!enabled.booleanValue() || reminderTime == null || reminderTime.longValue() <= System.currentTimeMillis()) {
                    reminderBinding.contentLayout.setVisibility(View.GONE);
                    return;
                }
                memoryDetailFragment.updateReminderTimeDisplay(reminderTime.longValue());
                SettingsEditBinding shownBinding = memoryDetailFragment.binding;
                shownBinding.contentLayout.setVisibility(View.VISIBLE);
                shownBinding.hintView.setVisibility(View.VISIBLE);
                reminderBinding.hintView.setVisibility(View.VISIBLE);
                return;
            default:
                Long time = (Long) obj;
                Boolean reminderOn = memoryDetailFragment.viewModel.alarmSetLiveData.getValue();
                // When the time changes, the panel needs the stored alarm flag to be true and a
                // time above zero. Unlike the switch branch, this check does not compare with the
                // current clock, so a past positive time still shows the panel.
                if (reminderOn == null || !reminderOn.booleanValue() || time == null || time.longValue() <= 0) {
                    memoryDetailFragment.binding.contentLayout.setVisibility(View.GONE);
                    return;
                }
                memoryDetailFragment.updateReminderTimeDisplay(time.longValue());
                SettingsEditBinding timeBinding = memoryDetailFragment.binding;
                timeBinding.contentLayout.setVisibility(View.VISIBLE);
                timeBinding.hintView.setVisibility(View.VISIBLE);
                memoryDetailFragment.binding.hintView.setVisibility(View.VISIBLE);
                return;
        }
    }
}

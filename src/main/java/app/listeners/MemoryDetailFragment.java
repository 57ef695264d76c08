/*
 * Shows one memory record, either as an image or as read-only text, along with its time and
 * reminder state, and lets the user set or clear a reminder through a date-time picker backed by a
 * calendar event. initViewModel must run first, because getLayoutSpec and initView both read
 * viewModel. initView takes the record from the host activity's intent, hands it to the view model
 * and binds it; LiveData observers and listeners then route later changes back into this fragment.
 * onResume rebinds from LiveData and settles any positive pendingAlarmTime. The save helpers
 * export the image to the gallery by file path first, then from the displayed drawable, and
 * finally through Glide.
 */
package app.listeners;

import com.dravelio.glasses.R;
import androidx.core.view.ViewCompat;

import app.base.activity.BaseFragment;
import app.bridge2.BridgeAdapter;
import callback.PaddingInsetsListener;
import app.databinding.SettingsEditBinding;
import app.keepalive.AppUtils;
import app.log.AppLog;
import app.media3.MediaUtils;
import app.reminder.StateNames;
import app.util4.ImageCropUtil;

import layout.LayoutSpec;

import gesture.DialogGestureListener;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.detail.CalendarGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MemoryDetailFragment extends BaseFragment {

    /** The base's binding under its type, set when the view is created. */
    public SettingsEditBinding binding;
    /**
     * Holds the record, alarm flags and reminder time that the whole screen reads; it is null
     * until initViewModel runs.
     */
    public MemoryDetailViewModel viewModel;
    /**
     * Passed to the layout as binding variable 8 in getLayoutSpec, and created in initViewModel.
     */
    public OwnerHolder menuProvider;

    /**
     * Shared formatter for the footer timestamp. SimpleDateFormat is not thread-safe, so use it
     * only from the main thread.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * A value of -1 means nothing is pending. onResume acts only when the value is above zero and
     * resets it to -1 afterwards.
     */
    public long pendingAlarmTime = -1;

    // --- Lifecycle & Setup ---

    @Override
    public final LayoutSpec getLayoutSpec() {
        // Passes viewModel into the spec, so this relies on initViewModel having already assigned
        // it; otherwise a null view model is bound.
        LayoutSpec config = new LayoutSpec(Integer.valueOf(R.layout.activity_settings_edit), this.viewModel);
        OwnerHolder holder = this.menuProvider;
        // bindingParams is keyed by binding variable id. The menu holder goes under id 8 only if
        // that slot is empty.
        SparseArray params = config.bindingParams;
        // Bind variable 8 unless it is already set
        if (params.get(8) == null) {
            params.put(8, holder);
        }
        return config;
    }

    @Override
    public final void initViewModel() {
        // initView dereferences viewModel straight away, so this must have run before it.
        viewModel = getViewModel(MemoryDetailViewModel.class);
        // The holder wraps this fragment and is later bound into the layout as variable 8.
        menuProvider = new OwnerHolder(this);
    }

    @Override
    public final void initView() {
        // Casts the base class binding to the type for activity_settings_edit; any other layout
        // would throw ClassCastException here.
        binding = (SettingsEditBinding) super.binding;
        // Apply window insets to the container
        View container = binding.container;
        // The container's starting top padding is captured here, before any insets are applied,
        // and passed to the listener together with the argument 3.
        ViewCompat.setOnApplyWindowInsetsListener(container, new PaddingInsetsListener(container.getPaddingTop(), 3));
        // Requests a fresh inset dispatch so the listener runs even if insets were delivered
        // before it was attached.
        ViewCompat.requestApplyInsets(container);

        // Initialize UI state
        binding.secondRow.setVisibility(View.VISIBLE);
        // Starts with the second row shown and the first row hidden.
        binding.firstRow.setVisibility(View.GONE);
        // Keep the EditText read-only
        binding.inputField.setFocusable(false);
        binding.inputField.setFocusableInTouchMode(false);
        binding.inputField.setCursorVisible(false);
        
        // Disable buttons initially
        updateButtonsEnabled(false);

        // Set up click listeners
        binding.toggleSwitch.setOnClickListener(new ViewClickHandler(this, 0));

        // The input field cannot take focus, so touches are routed to this listener (variant 0)
        // instead of opening the keyboard.
        binding.inputField.setOnTouchListener(new ViewTouchListener(this, 0));

        SettingsEditBinding ui = binding;
        // All four observers share MemoryObserver, selected by index: 0 for the record, 1 for
        // alarmEnabled, 2 for alarmSet and 3 for the reminder time. They use the view lifecycle
        // owner, so they stop delivering once the view is destroyed.
        viewModel.recordLiveData.observe(getViewLifecycleOwner(), new MemoryObserver(this, 0));
        viewModel.alarmEnabled.observe(getViewLifecycleOwner(), new MemoryObserver(this, 1));
        viewModel.alarmSetLiveData.observe(getViewLifecycleOwner(), new MemoryObserver(this, 2));
        viewModel.reminderTimeLiveData.observe(getViewLifecycleOwner(), new MemoryObserver(this, 3));
        // Registered before bindRecord below, so the setText call in bindRecord also triggers this
        // listener.
        ui.inputField.addTextChangedListener(new TextChangeListener(this, 0));

        if (getActivity() != null) {
            // The record travels under the key "memory_record". With no activity or no extra, the
            // screen keeps its default, unbound state.
            MemoryRecord record = (MemoryRecord) getActivity().getIntent().getSerializableExtra("memory_record");
            if (record != null) {
                // bindRecord uses this argument directly rather than reading it back from
                // LiveData.
                viewModel.loadRecord(record);
                // Bind data immediately
                bindRecord(record);

                // Enable the alarm for text records
                if (!hasImage()) {
                    // Text records start with the alarm enabled. Image records leave alarmEnabled
                    // unchanged, and onSetAlarmClicked skips that check for them anyway.
                    viewModel.alarmEnabled.setValue(Boolean.TRUE);
                }
            }
        }
    }

    /**
     * Reads the record from LiveData, not from any argument. It returns false until a record with
     * a non-empty image path is present there.
     */
    public final boolean hasImage() {
        MemoryRecord record = viewModel.recordLiveData.getValue();
        return record != null && record.getImagePath() != null && !record.getImagePath().isEmpty();
    }

    // --- Helpers ---

    public final void addToCalendar(long reminderTime) {
        // Picks the event title this way: records with an image use the image label, empty or null
        // content uses the no-content label, and content longer than 20 characters is cut to 20
        // characters plus "..." (for example, 25 characters become 23). The description stays as
        // the raw content, which may be null.
        MemoryRecord record = viewModel.recordLiveData.getValue();
        Context context = requireContext();
        context.getString(R.string.label_no_content);
        if (record != null) {
            String title = record.getContent();
            if (hasImage()) {
                title = context.getString(R.string.label_image_reminder);
            } else if (title == null || title.isEmpty()) {
                title = context.getString(R.string.label_no_content);
            } else if (title.length() > 20) {
                title = title.substring(0, 20) + "...";
            }
            String description = record.getContent();
            // Offset of 0-999 ms derived from the record id
            long deterministicDelay = Math.abs(record.getId().hashCode()) % 1000;
            // Adds a millisecond offset derived from the record id. For example, a hash of
            // -1234567 gives an absolute value of 1234567, and 1234567 % 1000 = 567, so the event
            // starts 567 ms after reminderTime.
            long eventTime = reminderTime + deterministicDelay;
            
            // Calendar event ID from a previous setting, or -1
            long existingEventId = record.getCalendarEventId();
            
            // -1 means no calendar event has been stored for this record yet.
            if (existingEventId != -1) {
                // Check permission before trying to update
                if (AppUtils.hasCalendarPermission(context)) {
                    // Update existing event instead of creating new one
                    try {
                        ContentResolver cr = context.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(CalendarContract.Events.DTSTART, eventTime);
                        values.put(CalendarContract.Events.DTEND, eventTime + 60 * 60 * 1000); // 1 hour duration
                        values.put(CalendarContract.Events.TITLE, title);
                        values.put(CalendarContract.Events.DESCRIPTION, description);
                        
                        // Builds the URI of the existing row in the calendar events table from the
                        // stored id.
                        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, existingEventId);
                        // Returns early only if at least one row was updated. Zero rows (for
                        // example, the event was deleted) or an exception falls through to
                        // inserting a new event.
                        int rows = cr.update(updateUri, values, null, null);
                        if (rows > 0) {
                            AppLog.logDebug("CalendarHelper", "Event updated in calendar: " + existingEventId);
                            Toast.makeText(context, R.string.toast_set, Toast.LENGTH_SHORT).show();
                            return; // Updated, skip inserting
                        }
                    } catch (Exception e) {
                        AppLog.logError("CalendarHelper", "Error updating event in calendar: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            
            // If no existing event or update failed, insert a new event
            long eventId = AppUtils.insertCalendarEvent(requireContext(), title, description, eventTime);
            // -1 from the insert means it failed, and the old id is kept. A stored id is what the
            // next call tries to update. The id is set on the record object held in LiveData and
            // is not persisted here.
            if (eventId != -1) {
                // Store the event ID
                record.setCalendarEventId(eventId);
            }
        }
    }

    public final void updateCharCount(int count) {
        // The denominator is fixed text, so a count of 42 shows "42/150". Nothing here enforces
        // the limit.
        String countText = count + "/150";
        binding.labelView.setText(countText);
    }

    /**
     * Redraws the image or text, footer time and reminder row from the record. It is called from
     * initView and again from every onResume.
     */
    public final void bindRecord(MemoryRecord record) {
        // A null record is ignored and leaves the views unchanged.
        if (record == null) return;

        // 1. Show Image if exists
        SettingsEditBinding ui = binding;
        String imagePath = record.getImagePath();
        if (imagePath != null && !imagePath.isEmpty()) {
            binding.iconView.setVisibility(View.VISIBLE);
            // Load original image source directly
            String source = imagePath;
            // Glide loads the file path asynchronously into iconView, tied to the fragment's
            // context.
            com.bumptech.glide.Glide.with(requireContext())
                    .load(source)
                    .into(binding.iconView);
        } else {
            binding.iconView.setVisibility(View.GONE);
        }

        // 2. Handle Text Content vs Image Mode
        if (record.getImagePath() != null && !record.getImagePath().isEmpty()) {
            // Image Mode: Hide text box
            ui.inputField.setVisibility(View.GONE);
            // In image mode both the text field and its character counter are hidden.
            ui.labelView.setVisibility(View.GONE);
        } else {
            // Text Mode: Show text box
            String content = record.getContent();
            // setText also fires the TextChangeListener registered in initView. Null content
            // shows as empty text with a count of 0.
            binding.inputField.setText(content != null ? content : "");
            binding.inputField.setVisibility(View.VISIBLE);
            updateCharCount(content != null ? content.length() : 0);
            ui.labelView.setVisibility(View.VISIBLE);
        }

        // 3. Time
        long timestamp = record.getTimestamp();
        // The timestamp is epoch milliseconds, formatted by the shared timeFormat pattern.
        binding.footerView.setText(timeFormat.format(new Date(timestamp)));

        // 4. Reminder Status
        updateReminderState(record);
    }

    public final void updateReminderState(MemoryRecord record) {
        SettingsEditBinding ui = binding;
        // The switch always mirrors the record's reminder flag, whether or not the time has
        // passed.
        boolean isSet = record.isHasReminder();
        ui.toggleSwitch.setChecked(isSet);

        // Show reminder time if set
        long reminderTime = record.getReminderTime();
        // The reminder row is shown only when the flag is set and the time is still in the future.
        // A past reminder hides the row but leaves the switch checked.
        if (isSet && reminderTime > System.currentTimeMillis()) {
            updateReminderTimeDisplay(reminderTime);
            binding.contentLayout.setVisibility(View.VISIBLE);
            binding.hintView.setVisibility(View.VISIBLE);
        } else {
            ui.contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // binding is null from here on, so no method that touches binding may run after the view
        // is destroyed.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh UI with latest data from LiveData as fragment becomes visible
        MemoryRecord currentRecord = viewModel.recordLiveData.getValue();
        // Rebinding on every resume redraws the views from LiveData, so changes made while the
        // screen was away show up.
        if (currentRecord != null) {
            bindRecord(currentRecord);
        }

        // Handle a pending alarm time
        if (pendingAlarmTime > 0) {
            boolean hasPermission = AppUtils.hasCalendarPermission(requireContext());
            // The pending time is kept only when calendar permission is granted and
            // MediaUtils.isTimeoutElapsed accepts the pending time against the current time.
            if (hasPermission && MediaUtils.isTimeoutElapsed(pendingAlarmTime, System.currentTimeMillis())) {
                // Permission granted and time accepted: keep it
                viewModel.setReminder(pendingAlarmTime, true);
                showToast(getString(R.string.toast_set));
            } else {
                // Otherwise roll back
                viewModel.setReminder(0, false);
                // The switch is unchecked directly so the view matches the cleared reminder at
                // once.
                binding.toggleSwitch.setChecked(false);
                
                // Permission granted but time rejected: show the reason
                if (hasPermission) {
                    // Without permission the rollback happens silently; the failure toast appears
                    // only when permission was granted but the time check failed.
                    showToast(getString(R.string.toast_set_failed));
                }
            }
            // Reset so the next onResume does not process the same time again.
            pendingAlarmTime = -1;
        }
    }

    public final void updateReminderTimeDisplay(long timestamp) {
        SettingsEditBinding ui = binding;
        // Zero or negative timestamps mean "no reminder" and clear the hint.
        if (timestamp <= 0) {
            ui.hintView.setText("");
            return;
        }
        try {
            Date date = new Date(timestamp);
            // A new formatter is created on each call with the same pattern as timeFormat.
            String formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
            ui.hintView.setText(formatted);
            ui.hintView.setTextColor(getResources().getColor(R.color.textPrimary));
        } catch (Exception e) {
            // On any formatting or resource error the exception is logged and the hint is cleared.
            StateNames.logExceptionWithBuilder(e, new StringBuilder("updateReminderTimeDisplay error: "), "MemoryDetailFragment");
            ui.hintView.setText("");
        }
    }

    public final void onSetAlarmClicked() {
        // Records without an image need the alarm to be enabled
        boolean hasImage = hasImage();
        // The checks run in order: the alarm-enabled gate (for text records only), then turning
        // off an existing reminder, then opening the picker, gated by permission.
        if (!hasImage) {
            Boolean isEnabled = viewModel.alarmEnabled.getValue();
            if (!Boolean.TRUE.equals(isEnabled)) {
                showToast(getString(R.string.toast_empty_no_reminder));
                return;
            }
        }
        
        // Check if already set (Disable logic)
        Boolean isSet = viewModel.alarmSetLiveData.getValue();
        // A null value counts as "not set", so the code goes on to the enable flow.
        if (isSet != null && isSet) {
            // Disable already set alarm
            viewModel.setReminder(0, false);
            // Turning the reminder off stops here and never reaches the permission dialog or the
            // picker.
            binding.toggleSwitch.setChecked(false);
            return;
        }
        
        // Enable flow: open the time picker
        ImageCropUtil.logAnalyticsEvent(null, "ai_memory_set_alarm");
        
        if (!AppUtils.hasCalendarPermission(requireContext())) {
            // Without calendar permission a popup dialog (variant 3) is shown instead of the
            // picker. Its payload and its dismiss listener (variant 2) both refer back to this
            // fragment.
            PopupDialog dialog = new PopupDialog(requireContext(), 3);
            dialog.payload = new BridgeAdapter(this, 4);
            dialog.setOnDismissListener(new DismissListener(this, 2));
            dialog.show();
        } else {
            showDateTimePicker();
        }
    }

    public final void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    public final void updateButtonsEnabled(boolean enabled) {
        // Records with an image keep the controls enabled
        boolean isEnabled;
        // Yields true for enabled=true, true for enabled=false with an image, and false only for
        // enabled=false on a record without an image.
        if (!enabled && !hasImage()) {
            isEnabled = false;
        } else {
            isEnabled = true;
        }
        
        binding.toggleSwitch.setEnabled(isEnabled);
        // Disabled controls are dimmed to half opacity. The same rule is applied to the row and
        // the content area below.
        float alphaValue = isEnabled ? 1.0f : 0.5f;
        binding.toggleSwitch.setAlpha(alphaValue);

        // Disable/Enable Row Clicks
        binding.rootLayout.setEnabled(isEnabled);
        binding.rootLayout.setClickable(isEnabled);
        binding.rootLayout.setAlpha(isEnabled ? 1f : 0.5f); 

        // Disable/Enable Content Area
        binding.contentLayout.setEnabled(isEnabled);
        binding.contentLayout.setClickable(isEnabled);
        binding.contentLayout.setAlpha(isEnabled ? 1f : 0.5f);
    }

    public final void setResultAndReturn() {
        if (getActivity() == null) return;

        // Return the updated record
        MemoryRecord currentRecord = viewModel.currentRecord;
        // Reads viewModel.currentRecord, not recordLiveData. When that is null, no result is set.
        // The method never finishes the activity.
        if (currentRecord != null) {
            Intent result = new Intent();
            result.putExtra("extra_updated_record", currentRecord);
            getActivity().setResult(android.app.Activity.RESULT_OK, result);
        }
    }


    public final void showDateTimePicker() {
        Long reminderTimeValue = viewModel.reminderTimeLiveData.getValue();
        // The picker opens at the stored reminder time if it is positive, and at the current time
        // otherwise.
        long currentTime = (reminderTimeValue != null && reminderTimeValue > 0) 
            ? reminderTimeValue 
            : System.currentTimeMillis();

        DateTimePickerDialog dialog = new DateTimePickerDialog(requireContext());
        dialog.expanded = true;
        
        // 1. Initialize Logic
        // Initialize Calendar
        dialog.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dialog.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dialog.calendar = Calendar.getInstance();
        if (currentTime > 0) {
            dialog.calendar.setTimeInMillis(currentTime);
        } else {
            dialog.calendar.setTimeInMillis(System.currentTimeMillis());
        }

        // initTime seeds selectedDate below, so the grid and both wheels start at the same moment.
        long initTime = dialog.calendar.getTimeInMillis();

        // Setup Window
        dialog.setContentView(R.layout.dialog_datetime_picker);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            // Stretches the dialog to the full screen width over a transparent background.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        // Initialize Views
        dialog.calendarGrid = dialog.findViewById(R.id.calendar_grid);
        dialog.hourWheel = dialog.findViewById(R.id.hour_wheel);
        dialog.minuteWheel = dialog.findViewById(R.id.minute_wheel);
        dialog.dateLabel = dialog.findViewById(R.id.date_label);
        dialog.timeLabel = dialog.findViewById(R.id.time_label);
        dialog.expandView = dialog.findViewById(R.id.expand_icon);
        dialog.collapseView = dialog.findViewById(R.id.collapse_icon);
        dialog.timeTabView = dialog.findViewById(R.id.time_row);
        dialog.dateTabView = dialog.findViewById(R.id.date_row);
        dialog.dividerView = dialog.findViewById(R.id.header_divider);
        dialog.dragHandleView = dialog.findViewById(R.id.drag_indicator);
        dialog.prevMonthButton = dialog.findViewById(R.id.btn_prev_month);
        dialog.nextMonthButton = dialog.findViewById(R.id.btn_next_month);
        dialog.confirmButton = dialog.findViewById(R.id.btn_confirm);

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(initTime);

        // 1. Expand/Collapse Logic
        if (dialog.expandView != null) {
            dialog.expandView.setOnClickListener(new DialogClickListener(dialog, 1));
        }
        if (dialog.collapseView != null) {
            dialog.collapseView.setOnClickListener(new DialogClickListener(dialog, 2));
        }

        // 2. Calendar Grid Logic
        if (dialog.calendarGrid != null) {
            int year = selectedDate.get(Calendar.YEAR);
            int month = selectedDate.get(Calendar.MONTH);
            int day = selectedDate.get(Calendar.DAY_OF_MONTH);
            CalendarGridView grid = dialog.calendarGrid;
            // The selected and displayed year and month start out equal, so the grid opens on the
            // month that holds the selected day.
            grid.selectedYear = year;
            grid.selectedMonth = month;
            grid.selectedDay = day;
            grid.displayYear = year;
            grid.displayMonth = month;
            grid.renderCalendar();

            // Variant 0 handles picking a date and variant 1 handles a change of month.
            dialog.calendarGrid.setOnDateSelectedListener(new WheelSelectionListener(dialog, 0));
            dialog.calendarGrid.setOnMonthChangedListener(new WheelSelectionListener(dialog, 1));
        }
        
        // Update navigation state for initial date
        if (dialog.calendarGrid != null) {
            // The navigation state depends on whether the grid is showing a month other than the
            // selected one; without a grid it is treated as not showing another month.
            dialog.updateDateNavigation(dialog.calendarGrid.isDisplayingOtherMonth());
        } else {
            dialog.updateDateNavigation(false);
        }

        // Setup month navigation buttons
        if (dialog.prevMonthButton != null) {
            // The previous-month button uses click variant 4 and the next-month button uses
            // variant 0.
            dialog.prevMonthButton.setOnClickListener(new DialogClickListener(dialog, 4));
        }
        if (dialog.nextMonthButton != null) {
            dialog.nextMonthButton.setOnClickListener(new DialogClickListener(dialog, 0));
        }

        // Setup Gesture Detector
        dialog.gestureDetector = new GestureDetector(dialog.getContext(), new DialogGestureListener(dialog, 3));
        
        // Drag Handle (for Dialog itself)
        if (dialog.dragHandleView != null) {
            // Touches on the drag handle go to touch listener variant 1, bound to the dialog.
            dialog.dragHandleView.setOnTouchListener(new app.listeners.ViewTouchListener(dialog, 1));
        }

        // 3. Wheel Logic
        if (dialog.hourWheel != null) {
            ArrayList<String> hours = new ArrayList<>();
            // Each list position equals its value, so position 9 holds "09". That lets
            // setSelectedItemPosition take the hour directly.
            for (int i = 0; i < 24; i++) hours.add(String.format(Locale.getDefault(), "%02d", i));
            dialog.hourWheel.setData(hours);
            
            int currentHour = selectedDate.get(Calendar.HOUR_OF_DAY);
            // Set before the listener is attached, so this initial position does not fire a
            // selection callback.
            dialog.hourWheel.setSelectedItemPosition(currentHour, false); // false = no animation

            dialog.hourWheel.setOnItemSelectedListener(new WheelSelectionListener(dialog, 2));
        }

        if (dialog.minuteWheel != null) {
            ArrayList<String> minutes = new ArrayList<>();
            // Same scheme as the hours: positions 0 to 59 map to the labels "00" to "59".
            for (int i = 0; i < 60; i++) minutes.add(String.format(Locale.getDefault(), "%02d", i));
            dialog.minuteWheel.setData(minutes);

            int currentMinute = selectedDate.get(Calendar.MINUTE);
            dialog.minuteWheel.setSelectedItemPosition(currentMinute, false); // false = no animation

            dialog.minuteWheel.setOnItemSelectedListener(new WheelSelectionListener(dialog, 3));
        }
        
        // The labels are refreshed after the calendar and wheels hold their initial values.
        dialog.updateDateLabel();
        dialog.updateTimeLabel();

        // Set initial visibility based on expanded state
        dialog.applyExpandState();
        dialog.updateTimeWheels();

        // Confirm Button
        if (dialog.confirmButton != null) {
            // Confirmation goes through click variant 3, and the dialog reaches the fragment
            // through fragmentHolder, set below.
            dialog.confirmButton.setOnClickListener(new DialogClickListener(dialog, 3));
        }
        
        // Set Fragment Holder
        dialog.fragmentHolder = new DetailHolder(this);

        // Set Dismiss Listener
        dialog.setOnDismissListener(new DismissListener(this, 0));
        
        // Shown only after all the views, listeners and holders are in place.
        dialog.show();
    }

    public final void saveBitmapToGallery(Bitmap bitmap) {

        Context context = requireContext();
        MediaGalleryPublisher helper = new MediaGalleryPublisher(context);
        String timeStr = String.valueOf(System.currentTimeMillis());
        // The name comes from the current time in milliseconds, for example
        // "memory_1700000000000.jpg".
        String fileName = "memory_" + timeStr + ".jpg";

        // Save bitmap to a temp file and hand it to the gallery helper
        boolean success = false;
        // A recycled bitmap writes no file and leads to the failure toast.
        if (bitmap.isRecycled()) {
            AppLog.logError("c", "Bitmap is null or recycled");
        } else {
            String targetFileName = (fileName != null && !fileName.isEmpty()) ? fileName : ("image_" + System.currentTimeMillis());
            // Names without a .jpg, .jpeg or .png ending get ".jpg" appended. The name built above
            // already ends in ".jpg".
            if (!targetFileName.toLowerCase().endsWith(".jpg") &&
                !targetFileName.toLowerCase().endsWith(".jpeg") &&
                !targetFileName.toLowerCase().endsWith(".png")) {
                targetFileName += ".jpg";
            }

            File tempFile = null;
            try {
                File cacheDir = context.getCacheDir();
                tempFile = new File(cacheDir, targetFileName);
                try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                    // Always written as JPEG at quality 100, whatever the file extension.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
                // The temp file in the cache directory exists only while saveImageToGallery runs,
                // because the finally block deletes it afterwards.
                success = helper.saveImageToGallery(tempFile);
            } catch (Exception e) {
                AppLog.logError("c", "Failed to save bitmap to gallery: " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (tempFile != null && tempFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    tempFile.delete();
                }
            }
        }
        // One toast reports the outcome of the whole path, including the recycled-bitmap and
        // exception cases.
        showToast(success ? getString(R.string.toast_saved) : getString(R.string.toast_save_failed));
    }

    public final void saveImageFromPath(String imagePath) {
        // The path must not be null, since isEmpty would throw. An empty path fails at once.
        if (imagePath.isEmpty()) {
            showToast(getString(R.string.toast_save_failed));
            return;
        }

        File imageFile = new File(imagePath);
        // The fallbacks run in order: the file on disk, then the bitmap already shown in iconView,
        // then a Glide decode.
        if (imageFile.exists() && imageFile.isFile()) {
            MediaGalleryPublisher helper = new MediaGalleryPublisher(requireContext());
            boolean success = helper.saveImageToGalleryByPath(imagePath);
            String message = success ? getString(R.string.toast_saved) : getString(R.string.toast_save_failed);
            showToast(message);
            return;
        }

        SettingsEditBinding ui = binding;
        // Only BitmapDrawable content is reused. Any other drawable type, or a recycled bitmap,
        // falls through to Glide.
        if (ui.iconView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ui.iconView.getDrawable()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                saveBitmapToGallery(bitmap);
                return;
            }
        }

        com.bumptech.glide.RequestBuilder<Bitmap> request =
                com.bumptech.glide.Glide.with(requireContext())
                        .asBitmap()
                        .load(imagePath);

        // Glide decodes the path asynchronously, and BitmapLoadTarget receives the result, so this
        // method returns before any save or toast happens.
        request.into(new BitmapLoadTarget(this));
    }
}

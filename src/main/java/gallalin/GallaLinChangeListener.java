/*
 * Turns memory events received through the CRPAIMemoryChangeListener callbacks into saved
 * MemoryRecord objects. Both callbacks validate their GallaLinInfo input first. Rejected events
 * are only logged, and notifyPromptComplete is called with a reason string. Accepted events go to
 * saveRecord, which stamps a fresh id and time and may insert a device calendar event when the
 * record carries a reminder. It then submits the record to the repository's shared executor and
 * speaks a confirmation tip through a new TtsSession. When calendar permission is missing, it
 * speaks a permission prompt instead, drops the reminder and skips the tip.
 */
package gallalin;

import app.callback.DispatchTask;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import app.log.AppLog;
import app.reminder.StateNames;
import app.keepalive.LanguageHelper;
import app.binding.AiConfigHelper;
import app.binding.AiConfigHolder;
import app.db.dao.CalendarTtsHelper;
import app.auth.AuthLoggerHolder;
import app.util4.ImageBackupUtils;
import audio.AudioQueuePlayer;
import tts.TtsSession;
import androidx.core.content.ContextCompat;
import aievent.AIEventHelper;
import com.google.gson.Gson;

import com.dravelio.glasses.R;
import com.dravelio.glasses.ai.chat.bean.GallaLinInfo;
import com.dravelio.glasses.conn.listener.CRPAIMemoryChangeListener;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepositoryHolder;

import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GallaLinChangeListener implements CRPAIMemoryChangeListener {
    /**
     * Shared by all instances; used only by toJson, which produces raw JSON for warning logs.
     */
    public static final Gson jsonSerializer = new Gson();
    /**
     * Taken from the MemoryRepositoryHolder singleton; saveRecord passes it into a task run on the
     * static MemoryRepository.executor rather than calling it directly.
     */
    public final MemoryRepository dataManager;
    public AudioQueuePlayer ttsHelper;

    public GallaLinChangeListener() {
        ExecutorService executorService = MemoryRepository.executor;
        this.dataManager = MemoryRepositoryHolder.instance;
        this.ttsHelper = new AudioQueuePlayer();
    }

    // Notifies prompt completion only for the first caller that flips the flag.
    public static void notifyPromptCompleteOnce(GallaLinChangeListener listener, AtomicBoolean notified, String reason) {
        // Throws NullPointerException for a null listener before the flag is touched, so a null
        // listener never marks the prompt as notified.
        listener.getClass();
        // compareAndSet is atomic, so when several callers share one AtomicBoolean only the one
        // that changes it from false to true continues; every later call returns here without
        // notifying.
        if (!notified.compareAndSet(false, true)) {
            return;
        }
        notifyPromptComplete(reason);
    }

    /**
     * Logs a one-line summary without the content text itself; content_len is the trimmed length,
     * so content "  hi " logs 2 and null logs 0. A null info logs a warning and returns.
     */
    public static void logInfo(GallaLinInfo gallaLinInfo, String str) {
        if (gallaLinInfo == null) {
            AppLog.logWarn("GallaLinChangeListener", str.concat(": received null info"));
            return;
        }
        String content = gallaLinInfo.getContent();
        AppLog.logDebug("GallaLinChangeListener", new StringBuilder(str).append(": command=").append(gallaLinInfo.getCommand()).append(", content_len=").append((content == null ? "" : content.trim()).length()).append(", remind_time=").append(gallaLinInfo.getRemindTime()).append(", has_reminder=").append(gallaLinInfo.getHasReminder()).toString());
    }

    public static void notifyPromptComplete(String str) {
        AppLog.logDebug("GallaLinChangeListener", "notifyMemoryPromptComplete, reason=" + str);
        // The AIEventHelper instance is read from the database field of the shared
        // AuthLoggerHolder.LOGGER; while it is null the notification is skipped with a warning.
        GallaLinListenerManager prompterContentStore = AuthLoggerHolder.LOGGER;
        if (((AIEventHelper) prompterContentStore.database) == null) {
            AppLog.logWarn("GallaLinListenerManager", "notifyMemoryPromptComplete skipped: AIEventHelper not initialized");
            return;
        }
        try {
            // The method is looked up by name at run time with no parameters.
            // NoSuchMethodException is treated as an expected case and logged at debug level. Any
            // other failure, including an exception thrown inside the invoked method, is logged as
            // an error. Nothing is rethrown to the caller.
            AIEventHelper.class.getMethod("notifyGallaLinPromptComplete", new Class[0]).invoke((AIEventHelper) prompterContentStore.database, new Object[0]);
            AppLog.logDebug("GallaLinListenerManager", "GallaLin prompt complete notified");
        } catch (NoSuchMethodException e) {
            AppLog.logDebug("GallaLinListenerManager", "notifyMemoryPromptComplete skipped: SDK handles GallaLin completion internally");
        } catch (Exception e) {
            AppLog.logErrorWithThrowable("GallaLinListenerManager", "Failed to notify GallaLin prompt complete", e);
        }
    }

    /**
     * Used only to build log text, so a serialization failure returns a fixed marker string
     * instead of throwing and the warning is still logged.
     */
    public static String toJson(GallaLinInfo gallaLinInfo) {
        try {
            return jsonSerializer.toJson(gallaLinInfo);
        } catch (Exception e) {
            StateNames.logExceptionWithBuilder(e, new StringBuilder("Failed to serialize GallaLinInfo: "), "GallaLinChangeListener");
            return "serialize_failed";
        }
    }

    /**
     * str is the image path and is null for text events. The record gets a new random UUID and the
     * current time, so repeated identical events produce separate records.
     */
    public final void saveRecord(GallaLinInfo gallaLinInfo, String str, MemoryRecord.MemoryType memoryType) {
        String uuid = UUID.randomUUID().toString();
        long currentTimeMillis = System.currentTimeMillis();
        String content = gallaLinInfo.getContent();
        boolean hasReminder = gallaLinInfo.getHasReminder();
        String remindTime = gallaLinInfo.getRemindTime();
        String description = gallaLinInfo.getDescription();
        String tip = gallaLinInfo.getTip();
        MemoryRecord memoryRecord = new MemoryRecord(uuid, content, str, currentTimeMillis, memoryType, hasReminder, remindTime, description, tip);
        // Records the AI language code current at save time on the record.
        memoryRecord.setAiLanguageCode(LanguageHelper.getDefaultLanguageCode());
        boolean z = false;
        // The calendar and permission logic below runs only for records flagged with a reminder;
        // other records go straight to saving and the tip.
        if (memoryRecord.isHasReminder()) {
            Context applicationContext = ImageBackupUtils.appContext.getApplicationContext();
            // Both READ_CALENDAR and WRITE_CALENDAR must be granted; missing either one selects
            // the spoken permission prompt.
            if (!(ContextCompat.checkSelfPermission(applicationContext, "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(applicationContext, "android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED)) {
                AppLog.logWarn("GallaLinChangeListener", "Calendar permission missing, play TTS to remind user");
                String localizedString = MemoryUtils.getLocalizedString(R.string.memory_calendar_permission_tts);
                String[] strArr = AiConfigHelper.localVoiceFirmwares;
                AiConfigHelper aiConfigHelper = AiConfigHolder.instance;
                String languageCode = LanguageHelper.getDefaultLanguageCode();
                aiConfigHelper.getClass();
                // The static language code is set to the current default before the session
                // starts, the same sequence the tip path uses at the end of this method.
                AiConfigHelper.setLanguageCode(languageCode);
                TtsSession ttsSession = new TtsSession();
                CalendarTtsHelper calendarTtsHelper = new CalendarTtsHelper(this, new AtomicBoolean(false), new AtomicBoolean(false));
                ttsSession.start(calendarTtsHelper);
                ttsSession.sendText(localizedString);
                // The record is still saved, but without a reminder: the flag is cleared and the
                // time set to 0. z marks this path so the confirmation tip is not spoken after the
                // permission prompt.
                memoryRecord.setHasReminder(false);
                memoryRecord.setReminderTime(0L);
                z = true;
            } else {
                Context applicationContext2 = ImageBackupUtils.appContext.getApplicationContext();
                // j stays -1 unless an event is inserted, so every skip or failure below ends in
                // the "not created" warning.
                long j = -1;
                if (applicationContext2 != null) {
                    if (!(ContextCompat.checkSelfPermission(applicationContext2, "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(applicationContext2, "android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED)) {
                        AppLog.logWarn("CalendarEventHelper", "Calendar permission missing, skip adding event");
                    } else if (memoryRecord.getReminderTime() <= System.currentTimeMillis()) {
                        AppLog.logWarn("CalendarEventHelper", "Reminder time is in the past or zero, skip calendar event");
                    } else {
                        ContentResolver contentResolver = applicationContext2.getContentResolver();
                        long j2 = -1;
                        Cursor cursor = null;
                        try {
                            // Only visible, synced calendars with access level 500 or more are
                            // returned.
                            cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{"_id", "calendar_access_level"}, "visible=1 AND sync_events=1 AND calendar_access_level>=500", null, null);
                            if (cursor != null) {
                                while (true) {
                                    // The loop keeps the first row whose access level is at least
                                    // 500. For example, rows with ids 3 and 7 both at level 700
                                    // select id 3. An empty result leaves j2 at -1.
                                    if (!cursor.moveToNext()) {
                                        // no calendar with a sufficient access level
                                        j2 = -1;
                                        break;
                                    }
                                    j2 = cursor.getLong(0);
                                    if (cursor.getInt(1) >= 500) {
                                        break;
                                    }
                                }
                            }
                        } catch (SecurityException e) {
                            AppLog.logError("CalendarEventHelper", "No permission when querying calendars: " + e.getMessage());
                            j2 = -1;
                        } catch (Exception e2) {
                            AppLog.logError("CalendarEventHelper", "Query calendars failed: " + e2.getMessage());
                            j2 = -1;
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        if (j2 == -1) {
                            AppLog.logWarn("CalendarEventHelper", "No writable calendar found, skip calendar event");
                        } else {
                            try {
                                ContentResolver contentResolver2 = applicationContext2.getContentResolver();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("calendar_id", Long.valueOf(j2));
                                // Null content or description is written as an empty string, so
                                // the insert never receives a null title or description.
                                contentValues.put("title", memoryRecord.getContent() != null ? memoryRecord.getContent() : "");
                                contentValues.put("description", memoryRecord.getDescription() != null ? memoryRecord.getDescription() : "");
                                contentValues.put("dtstart", Long.valueOf(memoryRecord.getReminderTime()));
                                // the event lasts 30 minutes
                                contentValues.put("dtend", Long.valueOf(memoryRecord.getReminderTime() + 1800000L));
                                // The device's default time zone id is stored with the event;
                                // dtstart and dtend are the reminder's epoch milliseconds.
                                contentValues.put("eventTimezone", TimeZone.getDefault().getID());
                                // hasAlarm is set, and after a successful insert addReminders is
                                // called with the new event id.
                                contentValues.put("hasAlarm", (Integer) 1);
                                Uri insert = contentResolver2.insert(CalendarContract.Events.CONTENT_URI, contentValues);
                                if (insert != null) {
                                    // The new event id is parsed from the end of the returned
                                    // content Uri and becomes j.
                                    long parseId = ContentUris.parseId(insert);
                                    MemoryUtils.addReminders(contentResolver2, parseId);
                                    AppLog.logDebug("CalendarEventHelper", "Calendar event added, id=" + parseId + ", calendarId=" + j2);
                                    j = parseId;
                                } else {
                                    AppLog.logWarn("CalendarEventHelper", "Insert calendar event returned null uri");
                                }
                            } catch (SecurityException e3) {
                                AppLog.logError("CalendarEventHelper", "No permission to insert calendar event: " + e3.getMessage());
                            } catch (Exception e4) {
                                StateNames.logExceptionWithBuilder(e4, new StringBuilder("Failed to add calendar event: "), "CalendarEventHelper");
                            }
                        }
                    }
                }
                // Only a positive id is attached, so records without an event keep their default
                // calendar event id.
                if (j > 0) {
                    memoryRecord.setCalendarEventId(j);
                    AppLog.logDebug("GallaLinChangeListener", "Calendar event attached to record, eventId=" + j + ", recordId=" + memoryRecord.getId());
                } else {
                    AppLog.logWarn("GallaLinChangeListener", "Calendar event not created for recordId=" + memoryRecord.getId());
                }
            }
        }
        AppLog.logDebug("GallaLinChangeListener", "Saving memory record: id=" + memoryRecord.getId());
        MemoryRepository memoryRepository = this.dataManager;
        memoryRepository.getClass();
        // The save runs asynchronously on the shared MemoryRepository.executor. saveRecord returns
        // without waiting, so the tip below may be spoken before the record is stored.
        MemoryRepository.executor.execute(new DispatchTask(memoryRepository, memoryRecord, new MemoryEventTask(memoryRecord, 0), 8));
        // The permission-prompt path ends here, so the user hears only that prompt.
        if (z) {
            return;
        }
        // A tip that is blank after trimming falls back to the localized "event saved" string. If
        // that string is also empty, nothing is spoken.
        String tip2 = memoryRecord.getTip();
        String trim = tip2 != null ? tip2.trim() : "";
        if (trim.isEmpty()) {
            trim = MemoryUtils.getLocalizedString(R.string.memory_tip_event_saved);
        }
        if (trim.isEmpty()) {
            return;
        }
        String[] strArr2 = AiConfigHelper.localVoiceFirmwares;
        AiConfigHelper aiConfigHelper2 = AiConfigHolder.instance;
        String languageCode2 = LanguageHelper.getDefaultLanguageCode();
        aiConfigHelper2.getClass();
        AiConfigHelper.setLanguageCode(languageCode2);
        // A new TtsSession is created and started for each save before the text is sent.
        TtsSession ttsSession2 = new TtsSession();
        CalendarTtsHelper memoryReminderHandler = new CalendarTtsHelper(this, new AtomicBoolean(false), new AtomicBoolean(false));
        ttsSession2.start(memoryReminderHandler);
        ttsSession2.sendText(trim);
    }

    @Override // com.dravelio.glasses.conn.listener.CRPAIMemoryChangeListener
    public final void onImageEventChange(GallaLinInfo gallaLinInfo, String str) {
        logInfo(gallaLinInfo, "onImageEventChange");
        if (gallaLinInfo == null) {
            AppLog.logWarn("GallaLinChangeListener", "onImageEventChange: info is null, skip saving");
            notifyPromptComplete("image_info_null");
            return;
        }
        String content = gallaLinInfo.getContent();
        String trim = content == null ? "" : content.trim();
        if (str != null && !str.trim().isEmpty()) {
            saveRecord(gallaLinInfo, str, trim.isEmpty() ? MemoryRecord.MemoryType.IMAGE : MemoryRecord.MemoryType.TEXT_WITH_IMAGE);
            return;
        } else {
            // The raw JSON from toJson is logged to help diagnose events that arrive without a
            // path.
            AppLog.logWarn("GallaLinChangeListener", "onImageEventChange: imagePath missing, skip saving. command=" + gallaLinInfo.getCommand() + ", content_len=" + trim.length() + ", raw_json=" + toJson(gallaLinInfo));
            notifyPromptComplete("image_path_missing");
            return;
        }
    }

    @Override // com.dravelio.glasses.conn.listener.CRPAIMemoryChangeListener
    public final void onTextEventChange(GallaLinInfo gallaLinInfo) {
        logInfo(gallaLinInfo, "onTextEventChange");
        if (gallaLinInfo == null) {
            AppLog.logWarn("GallaLinChangeListener", "onTextEventChange: info is null, skip saving");
            notifyPromptComplete("text_info_null");
            return;
        }
        String content = gallaLinInfo.getContent();
        String str = "";
        String trim = content == null ? "" : content.trim();
        String remindTime = gallaLinInfo.getRemindTime();
        boolean remindTimeEmpty = (remindTime == null ? "" : remindTime.trim()).isEmpty();
        String description = gallaLinInfo.getDescription();
        boolean descriptionEmpty = (description != null ? description.trim() : str).isEmpty();
        // true when a reminder time or a description is present
        boolean z = !(remindTimeEmpty && descriptionEmpty);
        if (trim.isEmpty() && !z) {
            AppLog.logWarn("GallaLinChangeListener", "onTextEventChange: content missing and no extra data, skip saving. command=" + gallaLinInfo.getCommand() + ", remind_time=" + gallaLinInfo.getRemindTime() + ", has_reminder=" + gallaLinInfo.getHasReminder() + ", raw_json=" + toJson(gallaLinInfo));
            notifyPromptComplete("text_content_missing");
            return;
        }
        // For example, blank content with remind time "09:00" is still saved; this warning records
        // that the fallback was used.
        if (trim.isEmpty() && z) {
            AppLog.logWarn("GallaLinChangeListener", "onTextEventChange: content empty but auxiliary data present, fallback saving. command=" + gallaLinInfo.getCommand() + ", remind_time=" + gallaLinInfo.getRemindTime() + ", has_reminder=" + gallaLinInfo.getHasReminder() + ", description=" + gallaLinInfo.getDescription());
        }
        // Text records carry no image path, so null is passed and the type is always TEXT.
        saveRecord(gallaLinInfo, null, MemoryRecord.MemoryType.TEXT);
    }
}

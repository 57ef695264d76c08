/*
 * Holds one serializable memory entry: its content, image path, creation timestamp, kind, reminder
 * data, and glass playback and sync bookkeeping. The reminder is kept both as the raw
 * remindTimeText and as reminderTime in epoch milliseconds, which the full constructor and
 * setRemindTimeText derive through parseTimeToMillis. setReminderTime writes the millisecond value
 * directly and leaves the text alone, so the two can differ after it is called. The fixed
 * serialVersionUID keeps serialized copies, such as one passed as an intent extra, readable while
 * the class shape stays compatible.
 */
package com.dravelio.glasses.home.ai.memory.bean;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class MemoryRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String content;
    private String imagePath;
    private long timestamp;
    private MemoryType type;
    private boolean hasReminder;
    private String remindTimeText;
    private long reminderTime;
    private String description;
    private String tip;
    private int glassTtsStatus;
    private long glassSyncedTimestamp;
    private long glassPendingStartTime;
    private String aiLanguageCode;
    /**
     * Starts at -1 rather than 0, so a freshly built record holds -1 until setCalendarEventId is
     * called.
     */
    private long calendarEventId = -1L;
    private long glassTtsAttemptedTime;
    private String glassTtsFailReason;
    public enum MemoryType implements Serializable {
        TEXT, IMAGE, TEXT_WITH_IMAGE
    }
    public MemoryRecord() {
    }

    public MemoryRecord(String id, String content, String imagePath, long timestamp, MemoryType type,
                        boolean hasReminder, String remindTimeText, String description, String tip) {
        this.id = id;
        this.content = content;
        this.imagePath = imagePath;
        this.timestamp = timestamp;
        this.type = type;
        this.hasReminder = hasReminder;
        this.remindTimeText = remindTimeText;
        this.description = description;
        this.tip = tip;
        // Derived from the text at construction; a null, blank or unparseable text leaves
        // reminderTime at 0.
        this.reminderTime = parseTimeToMillis(remindTimeText);
    }

    /**
     * 将提醒时间文本解析为时间戳（毫秒）。
     * 支持格式：数字（秒/毫秒）、ISO 8601 (2024-01-15T14:30:00+08:00)、yyyy-MM-dd HH:mm、HH:mm（当天）。
     * 解析失败返回 0。
     */
    public static long parseTimeToMillis(String timeStr) {
        // Null is treated like empty text, so null and whitespace-only input both return 0 after
        // trimming.
        if (timeStr == null) timeStr = "";
        timeStr = timeStr.trim();
        if (timeStr.isEmpty()) return 0L;

        // 尝试：数字（秒或毫秒）
        try {
            long num = Long.parseLong(timeStr);
            // Values below 1_000_000_000_000 are taken as seconds and scaled: 1700000000 becomes
            // 1700000000000, while 1700000000000 is already at the threshold and is returned
            // unchanged.
            return num < 1_000_000_000_000L ? num * 1000L : num;
        } catch (NumberFormatException ignored) {
        }

        // 尝试：ISO 8601（带偏移，如 2024-01-15T14:30:00+08:00）
        try {
            // Only text with an explicit offset parses here, and the result is an absolute instant
            // that does not depend on the device zone.
            OffsetDateTime odt = OffsetDateTime.parse(timeStr);
            return odt.toInstant().toEpochMilli();
        } catch (Exception ignored) {
        }

        // 尝试：yyyy-MM-dd HH:mm
        try {
            LocalDateTime ldt = LocalDateTime.parse(timeStr, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            // Text without an offset is read in the device's default zone, so the same string
            // gives different milliseconds on devices set to different zones.
            return ldt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception ignored) {
        }

        // 尝试：HH:mm（视为当天时刻，若已过则为次日）
        try {
            LocalTime lt = LocalTime.parse(timeStr, DateTimeFormatter.ofPattern("HH:mm"));
            ZonedDateTime today = LocalDateTime.of(LocalDate.now(ZoneId.systemDefault()), lt)
                    .atZone(ZoneId.systemDefault());
            long todayMs = today.toInstant().toEpochMilli();
            long nowMs = System.currentTimeMillis();
            // A time that is not after the current moment, including one equal to it, moves to the
            // next day: at 09:00, "08:00" gives tomorrow 08:00 while "10:00" gives today 10:00.
            if (todayMs <= nowMs) {
                today = today.plusDays(1);
            }
            return today.toInstant().toEpochMilli();
        } catch (Exception ignored) {
        }

        // Reached only when all four formats fail; 0 is the shared value for no usable time.
        return 0L;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Reads the flag alone; nothing here checks it against reminderTime, so a record can carry the
     * flag with reminderTime 0.
     */
    public final boolean isHasReminder() {
        return hasReminder;
    }

    public final void setHasReminder(boolean hasReminder) {
        this.hasReminder = hasReminder;
    }

    public final String getRemindTimeText() {
        return remindTimeText;
    }

    public final void setRemindTimeText(String remindTimeText) {
        this.remindTimeText = remindTimeText;
        // Keeps reminderTime in step with the text, overwriting any value set earlier through
        // setReminderTime.
        this.reminderTime = parseTimeToMillis(remindTimeText);
    }

    public final long getReminderTime() {
        return reminderTime;
    }

    public final void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final MemoryType getType() {
        return type;
    }

    public final void setType(MemoryType type) {
        this.type = type;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getTip() {
        return tip;
    }

    public final void setTip(String tip) {
        this.tip = tip;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final int getGlassTtsStatus() {
        return glassTtsStatus;
    }

    public final void setGlassTtsStatus(int glassTtsStatus) {
        this.glassTtsStatus = glassTtsStatus;
    }

    public final long getGlassSyncedTimestamp() {
        return glassSyncedTimestamp;
    }

    public final void setGlassSyncedTimestamp(long glassSyncedTimestamp) {
        this.glassSyncedTimestamp = glassSyncedTimestamp;
    }

    public final long getGlassPendingStartTime() {
        return glassPendingStartTime;
    }

    public final void setGlassPendingStartTime(long glassPendingStartTime) {
        this.glassPendingStartTime = glassPendingStartTime;
    }

    public final String getAiLanguageCode() {
        return aiLanguageCode;
    }

    public final void setAiLanguageCode(String aiLanguageCode) {
        this.aiLanguageCode = aiLanguageCode;
    }

    public final long getCalendarEventId() {
        return calendarEventId;
    }

    public final void setCalendarEventId(long calendarEventId) {
        this.calendarEventId = calendarEventId;
    }

    public final long getGlassTtsAttemptedTime() {
        return glassTtsAttemptedTime;
    }

    public final void setGlassTtsAttemptedTime(long glassTtsAttemptedTime) {
        this.glassTtsAttemptedTime = glassTtsAttemptedTime;
    }

    public final String getGlassTtsFailReason() {
        return glassTtsFailReason;
    }

    public final void setGlassTtsFailReason(String glassTtsFailReason) {
        this.glassTtsFailReason = glassTtsFailReason;
    }
}

/*
 * Helpers for the memory feature: adding calendar reminders, guessing a language tag from a text's
 * script, normalizing language codes, loading strings in the app's chosen language, and
 * registering a GallaLinChangeListener. registerListener checks a volatile flag both before and
 * inside registerLock, so concurrent callers build and wire the listener only once per class load.
 */
package gallalin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.CalendarContract;
import android.text.TextUtils;

import app.keepalive.LanguageHelper;
import app.auth.AuthLoggerHolder;
import app.db.dao.MemoryReminderHandler;
import app.log.AppLog;
import app.reminder.StateNames;
import app.util4.ImageBackupUtils;
import aievent.AIEventHelper;
import app.memory.MemoryHolder;

import java.util.Locale;

public abstract class MemoryUtils {
    public static final Object registerLock = new Object();
    public static volatile boolean registered = false;

    /**
     * Adds up to two reminders to event j: method 1 and then method 0 (CalendarContract's alert
     * and default methods), each firing 0 minutes before the start. Each insert is tried on its
     * own, so a failing method does not block the other. An error is logged only if neither insert
     * returned a URI.
     */
    public static void addReminders(ContentResolver contentResolver, long j) {
        int[] iArr = {1, 0};
        boolean z = false;
        for (int i = 0; i < 2; i++) {
            int i2 = iArr[i];
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("event_id", Long.valueOf(j));
                contentValues.put("minutes", (Integer) 0);
                contentValues.put("method", Integer.valueOf(i2));
                if (contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, contentValues) != null) {
                    AppLog.logDebug("CalendarEventHelper", "Reminder added for eventId=" + j + ", method=" + i2);
                    z = true;
                }
            } catch (Exception e) {
                StateNames.logExceptionWithBuilder(e, app.enhance.StateNames.startBuilder(i2, "Failed to add reminder with method=", ": "), "CalendarEventHelper");
            }
        }
        if (z) {
            return;
        }
        AppLog.logError("CalendarEventHelper", "Failed to add reminder for eventId=" + j + " with all methods");
    }

    /**
     * Counts letters by Unicode script and returns a locale tag when one script holds at least 60%
     * of the letters. Empty text or fewer than two letters gives an empty string. Example: "東京です"
     * has 4 letters, 2 Han and 2 kana, and 4 ≥ 2.4 gives ja-JP; "你好世界" has 4 Han and no kana,
     * which gives zh-CN.
     */
    public static String detectLanguageTag(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        int i5 = 0;
        int i6 = 0;
        int i7 = 0;
        int i8 = 0;
        int i9 = 0;
        int i10 = 0;
        int i11 = 0;
        int codePoint;
        // Walking by code point counts a surrogate pair once. Digits, spaces and punctuation are
        // ignored, so they do not dilute the 60% share, while Latin letters count toward the total
        // only.
        while (i < str.length()) {
            codePoint = str.codePointAt(i);
            i += Character.charCount(codePoint);
            if (Character.isLetter(codePoint)) {
                i2++;
                Character.UnicodeScript of = Character.UnicodeScript.UNKNOWN;
                // If of() throws, the script stays UNKNOWN and the letter counts only toward the
                // total.
                try {
                    of = Character.UnicodeScript.of(codePoint);
                } catch (Exception e) {
                }
                switch (of) {
                    case HAN:
                        i3++;
                        break;
                    case HIRAGANA:
                    case KATAKANA:
                        i4++;
                        break;
                    case HANGUL:
                        i5++;
                        break;
                    case CYRILLIC:
                        i6++;
                        break;
                    case ARABIC:
                        i7++;
                        break;
                    case HEBREW:
                        i8++;
                        break;
                    case THAI:
                        i9++;
                        break;
                    case GREEK:
                        i10++;
                        break;
                    case DEVANAGARI:
                        i11++;
                        break;
                }
            }
        }
        if (i2 < 2) {
            return "";
        }
        // The order settles overlaps. Japanese comes first: it needs at least one kana, with Han
        // plus kana making up a majority. Korean, Chinese, Russian, Arabic, Hebrew, Thai, Greek
        // and Hindi follow. Text that is mostly Latin or mixed yields an empty string.
        return (i4 <= 0 || !isMajority(i3 + i4, i2)) ? isMajority(i5, i2) ? "ko-KR" : isMajority(i3, i2) ? "zh-CN" : isMajority(i6, i2) ? "ru-RU" : isMajority(i7, i2) ? "ar-SA" : isMajority(i8, i2) ? "he-IL" : isMajority(i9, i2) ? "th-TH" : isMajority(i10, i2) ? "el-GR" : isMajority(i11, i2) ? "hi-IN" : "" : "ja-JP";
    }

    /**
     * Example: 3 of 5 letters gives 3 ≥ 3.0, which is true; 2 of 5 gives 2 < 3.0, which is false.
     * A zero count is never a majority.
     */
    public static boolean isMajority(int i, int i2) {
        return i > 0 && ((float) i) >= ((float) i2) * 0.6f;
    }

    /**
     * Reduces a code to its lowercase language part. Example: " pt_BR " becomes pt-BR and then pt;
     * "EN" becomes en. When the code starts with a hyphen, the index is 0, so the whole string is
     * only lowercased.
     */
    public static String normalizeLanguage(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String replace = str.trim().replace('_', '-');
        int indexOf = replace.indexOf(45);
        return (indexOf > 0 ? replace.substring(0, indexOf) : replace).toLowerCase(Locale.ROOT);
    }

    /**
     * The first check avoids taking the lock once registered; the second stops a thread that
     * waited on the lock from registering again.
     */
    public static void registerListener() {
        if (registered) {
            return;
        }
        synchronized (registerLock) {
            if (registered) {
                return;
            }
            GallaLinListenerManager prompterContentStore = AuthLoggerHolder.LOGGER;
            GallaLinChangeListener gallaLinChangeListener = new GallaLinChangeListener();
            prompterContentStore.labels = gallaLinChangeListener;
            try {
                if (((AIEventHelper) prompterContentStore.database) == null) {
                    prompterContentStore.database = new AIEventHelper();
                }
                ((AIEventHelper) prompterContentStore.database).getClass();
                MemoryHolder.prompt.listener = gallaLinChangeListener;
                AppLog.logDebug("GallaLinListenerManager", "GallaLinListener registered successfully");
            } catch (Exception e) {
                AppLog.logError("GallaLinListenerManager", "Failed to register GallaLinListener");
            }
            // These steps and the flag run even when the try block failed, so a failed
            // registration is logged and not retried by later calls.
            prompterContentStore.layouts = new MemoryReminderHandler(3);
            prompterContentStore.bindReminderTriggerListener();
            registered = true;
        }
    }

    /**
     * Resolves a string resource in the app's default language code rather than the device locale.
     * Example: "zh_TW" becomes zh-TW and then Locale("zh","TW"); "fr" becomes Locale("fr"); an
     * empty code uses Locale.getDefault(). A copied Configuration feeds a temporary context,
     * leaving the app's own configuration untouched. Format arguments are applied only when some
     * are given.
     */
    public static String getLocalizedString(int i, Object... objArr) {
        Context applicationContext = ImageBackupUtils.appContext.getApplicationContext();
        String languageCode = LanguageHelper.getDefaultLanguageCode();
        Locale locale;
        if (TextUtils.isEmpty(languageCode)) {
            locale = Locale.getDefault();
        } else {
            String[] split = languageCode.trim().replace('_', '-').split("-");
            locale = split.length >= 2 ? new Locale(split[0], split[1]) : new Locale(split[0]);
        }
        Configuration configuration = new Configuration(applicationContext.getResources().getConfiguration());
        configuration.setLocale(locale);
        Context createConfigurationContext = applicationContext.createConfigurationContext(configuration);
        return objArr.length == 0 ? createConfigurationContext.getString(i) : createConfigurationContext.getString(i, objArr);
    }
}

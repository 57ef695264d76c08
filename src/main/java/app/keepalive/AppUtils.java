package app.keepalive;

import app.binding.AiConfigHelper;
import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.prefs2.PrefsHolder;
import app.util4.ImageBackupUtils;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreBean;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreItem;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide helpers: runtime permission requests reported to a ListResultListener, the camera
 * setting tables (video durations, LED levels, orientations), the saved AI voice, phone brands
 * for the keep-alive guide, calendar reminders, notification access and date formatting.
 */
public abstract class AppUtils {
    /** Video length choices in seconds, in the order the setting shows them. */
    public static final int[] DURATION_SECONDS = {15, 30, 60, 180, 300, 480, 600};
    public static final int[] DURATION_LABEL_IDS = {R.string.video_duration_15s, R.string.video_duration_30s,
            R.string.video_duration_1min, R.string.video_duration_3min, R.string.video_duration_5min,
            R.string.video_duration_8min, R.string.video_duration_10min};
    /** Camera LED levels 0 to 3. */
    public static final int[] SPEED_LABEL_IDS = {R.string.camera_led_off, R.string.camera_led_low,
            R.string.camera_led_medium, R.string.camera_led_high};
    /** Index 0 is landscape, 1 portrait: BOOLEAN_OPTIONS[i] tells whether label i is portrait. */
    public static final int[] ORIENTATION_LABEL_IDS = {R.string.orientation_landscape, R.string.orientation_portrait};
    public static final boolean[] BOOLEAN_OPTIONS = {false, true};
    /** Brands with their own keep-alive guide; BRAND_CODES[i] is the lower-case Build.BRAND of BRAND_NAMES[i]. */
    public static final String[] BRAND_NAMES = {"HuaWei", "Honor", "OnePlus", "Oppo", "SamSung", "Vivo", "Iqoo", "XiaoMi", "RedMI"};
    public static final String[] BRAND_CODES = {"huawei", "honor", "oneplus", "oppo", "samsung", "vivo", "iqoo", "xiaomi", "redmi"};
    public static final String KEY_AI_VOICE = "setting_ai_voice";
    public static final String TAG_PERMISSION_FRAGMENT = "app_permission_request";

    public static Context appContext() {
        return ImageBackupUtils.appContext.getApplicationContext();
    }

    public static SharedPreferences preferences() {
        return PrefsHolder.prefs.preferences;
    }

    /** The app's name in place of each %s. */
    public static String replacePlaceholder(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("%s", appContext().getString(R.string.app_name));
    }

    public static String[] getPermissionLabels() {
        Context context = appContext();
        String[] labels = new String[ORIENTATION_LABEL_IDS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(ORIENTATION_LABEL_IDS[i]);
        }
        return labels;
    }

    public static int getSavedVideoDurationIndex() {
        return preferences().getInt("setting_video_duration_index", 0);
    }

    /** The label of a duration index; an index outside the table gives the first one. */
    public static String getDurationLabel(int index) {
        if (index < 0 || index >= DURATION_LABEL_IDS.length) {
            index = 0;
        }
        return appContext().getString(DURATION_LABEL_IDS[index]);
    }

    /** The label of a camera LED level; "" for a level not set or out of range. */
    public static String getSpeedLabel(int level) {
        if (level < 0 || level >= SPEED_LABEL_IDS.length) {
            return "";
        }
        return appContext().getString(SPEED_LABEL_IDS[level]);
    }

    /** The BRAND_NAMES entry of this phone, or "other". */
    public static String getBrandName() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
        for (int i = 0; i < BRAND_CODES.length; i++) {
            if (brand.contains(BRAND_CODES[i])) {
                return BRAND_NAMES[i];
            }
        }
        return "other";
    }

    /** Whether this phone's brand or maker is code (lower case, e.g. "huawei"). */
    public static boolean isBrand(String code) {
        return code.equals(Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US))
                || code.equals(Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US));
    }

    /** The app's language as a BCP 47 tag, e.g. "zh-CN". */
    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    public static void saveAiVoice(AiTimbreItem item) {
        AiTimbreBean bean = new AiTimbreBean();
        bean.setCode((String) item.style.mValue);
        bean.setName((String) item.name.mValue);
        bean.setDescription((String) item.desc.mValue);
        PrefsHolder.prefs.putString(KEY_AI_VOICE, new Gson().toJson(bean));
        // The AI's speech uses the saved voice from now on.
        AiConfigHelper.setVoiceStyle(bean.getCode());
    }

    public static void saveSelectedTimbre(AiTimbreItem item) {
        saveAiVoice(item);
    }

    /** The saved voice, null when none is saved or it cannot be read. */
    public static AiTimbreBean getSavedAiVoice() {
        String json = preferences().getString(KEY_AI_VOICE, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, AiTimbreBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The saved voice's style code, "" when none is saved. */
    public static String getSavedAiStyle() {
        AiTimbreBean voice = getSavedAiVoice();
        return voice == null || voice.getCode() == null ? "" : voice.getCode();
    }

    /**
     * Checks the item whose style is the saved one (the first item when none matches) and returns
     * its name; "" for a null or empty list.
     */
    public static String selectAiVoice(List items) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        String saved = getSavedAiStyle();
        AiTimbreItem selected = (AiTimbreItem) items.get(0);
        for (Object entry : items) {
            AiTimbreItem item = (AiTimbreItem) entry;
            if (saved.equals(item.style.mValue)) {
                selected = item;
            }
        }
        for (Object entry : items) {
            ((AiTimbreItem) entry).isChecked.set(entry == selected);
        }
        return (String) selected.name.mValue;
    }

    public static boolean hasPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCalendarPermission(Context context) {
        return hasPermissions(context, Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR));
    }

    /**
     * Reports at once when every permission is held; otherwise asks the system through a
     * fragment added to the activity, then reports all granted (onComplete2), some granted
     * (onPartial with the granted and the denied ones) or none (onEmpty).
     */
    public static void requestPermissions(FragmentActivity activity, List<String> permissions, ListResultListener listener) {
        if (hasPermissions(activity, permissions)) {
            listener.onComplete2();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.listener = listener;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG_PERMISSION_FRAGMENT).commitAllowingStateLoss();
    }

    /** Explains why with title and message before asking, unless every permission is already held. */
    public static void requestPermissions(FragmentActivity activity, List<String> permissions, String title, String message,
                                          ListResultListener listener) {
        if (hasPermissions(activity, permissions)) {
            listener.onComplete2();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions(activity, permissions, listener))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onEmpty())
                .show();
    }

    public static void requestPermissionsWithRationale(FragmentActivity activity, List<String> permissions, String title,
                                                       String message, ListResultListener listener) {
        requestPermissions(activity, permissions, title, message, listener);
    }

    public static void requestPermissions(FragmentActivity activity, ListResultListener listener) {
        requestPermissions(activity, Arrays.asList(Manifest.permission.READ_PHONE_STATE), listener);
    }

    public static void requestRecordPermissions(FragmentActivity activity, ListResultListener listener) {
        requestPermissions(activity, Arrays.asList(Manifest.permission.RECORD_AUDIO), listener);
    }

    public static void requestPermission(FragmentActivity activity, ListResultListener listener) {
        requestRecordPermissions(activity, listener);
    }

    public static void checkAndRun(FragmentActivity activity, ListResultListener listener) {
        requestRecordPermissions(activity, listener);
    }

    public static void requestStoragePermissions(FragmentActivity activity, ListResultListener listener) {
        requestPermissions(activity, Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), listener);
    }

    /** Asks for its permissions once added, reports the outcome and removes itself. */
    public static final class PermissionFragment extends Fragment {
        public String[] permissions;
        public ListResultListener listener;

        @Override
        public void onStart() {
            super.onStart();
            if (permissions == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requested, int[] results) {
            ArrayList granted = new ArrayList();
            ArrayList denied = new ArrayList();
            for (int i = 0; i < requested.length; i++) {
                (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(requested[i]);
            }
            ListResultListener callback = listener;
            permissions = null;
            listener = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) {
                return;
            }
            if (denied.isEmpty() && !granted.isEmpty()) {
                callback.onComplete2();
            } else if (granted.isEmpty()) {
                callback.onEmpty();
            } else {
                callback.onPartial(granted, denied);
            }
        }
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Adds a one-hour event with a 10-minute reminder to the first writable calendar; the event
     * id, or -1 without permission, calendar or success.
     */
    public static long insertCalendarEvent(Context context, String title, String description, long startMillis) {
        if (!hasCalendarPermission(context)) {
            return -1L;
        }
        ContentResolver resolver = context.getContentResolver();
        long calendarId = -1L;
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            return -1L;
        }
        if (calendarId == -1L) {
            return -1L;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, startMillis + 60 * 60 * 1000);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            if (uri == null) {
                return -1L;
            }
            long eventId = ContentUris.parseId(uri);
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminder.put(CalendarContract.Reminders.MINUTES, 10);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            return eventId;
        } catch (RuntimeException e) {
            return -1L;
        }
    }

    public static boolean deleteCalendarEvent(Context context, long eventId) {
        if (eventId == -1L || !hasCalendarPermission(context)) {
            return false;
        }
        try {
            return context.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** "yyyy-MM-dd", the day a media item or an inspiration image is listed under, in the default time zone. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /** A server time as "yyyyMMddHHmmss", fit for a file name. */
    public static String formatTime(String serverTime) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(parseTimestamp(serverTime)));
    }

    /**
     * A date for the language: "2024年5月1日" for Chinese, "May 1, 2024" otherwise; withWeekday
     * adds the day of the week, withTime the time of day.
     */
    public static String formatDate(long millis, String language, boolean withWeekday, boolean withTime) {
        boolean chinese = "zh".equals(language);
        String pattern = chinese ? "yyyy年M月d日" : "MMM d, yyyy";
        if (withWeekday) {
            pattern = chinese ? pattern + " EEEE" : "EEEE, " + pattern;
        }
        if (withTime) {
            pattern = pattern + " HH:mm";
        }
        return new SimpleDateFormat(pattern, chinese ? Locale.CHINESE : Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(long millis, String language, boolean withWeekday, boolean withTime) {
        return formatDate(millis, language, withWeekday, withTime);
    }

    public static String formatDateLabel(long millis, String language, boolean withWeekday, boolean withTime) {
        return formatDate(millis, language, withWeekday, withTime);
    }

    /** Epoch milliseconds of an ISO-8601 or "yyyy-MM-dd HH:mm:ss" server time, or of a number; 0 when unreadable. */
    public static long parseTimestamp(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        String value = text.trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(value).getTime();
            } catch (ParseException | RuntimeException ignored) {
            }
        }
        return 0L;
    }

    /** An address with a scheme; one without gets https. */
    public static String toUrl(String path) {
        String value = path == null ? "" : path.trim();
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        return "https://" + value;
    }

    /** toUrl with the scheme and host in lower case, so one address gives one cache name. */
    public static String normalizeUrl(String url) {
        Uri uri = Uri.parse(toUrl(url));
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
        return uri.buildUpon().scheme(uri.getScheme().toLowerCase(Locale.US)).encodedAuthority(
                uri.getEncodedAuthority() == null ? host : uri.getEncodedAuthority().toLowerCase(Locale.US)).build().toString();
    }
}

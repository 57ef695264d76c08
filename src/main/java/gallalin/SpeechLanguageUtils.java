package gallalin;

import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reminder speech's language step: a record's or the app's language as a BCP 47 tag, and the
 * one background thread on which ReminderBatch resolves and translates the text to speak
 * (auth.BackgroundTask kind 1).
 */
public final class SpeechLanguageUtils {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "GallaLinReminderSpeech"));

    private SpeechLanguageUtils() {
    }

    /** "zh_CN" and " zh-CN " give "zh-CN"; null or blank gives "". */
    public static String toLanguageTag(String code) {
        if (TextUtils.isEmpty(code) || code.trim().isEmpty()) {
            return "";
        }
        return code.trim().replace('_', '-');
    }

    public static String toLanguageTag(Locale locale) {
        return locale == null ? "" : locale.toLanguageTag();
    }
}

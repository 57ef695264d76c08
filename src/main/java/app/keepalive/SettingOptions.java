package app.keepalive;

import android.content.Context;

import com.dravelio.glasses.R;

import java.util.ArrayList;

import app.language.LanguageBean;
import language.LanguageUtils;

/**
 * The choices the glasses' "other settings" screen offers: display times in seconds (the device's
 * own list when it sent one), auto power-off minutes (0 is never) and the device languages, whose
 * command is the glasses' own language id (LanguageCodes: 1 English, 2 Chinese).
 */
public final class SettingOptions {
    private static final int[] DEFAULT_DISPLAY_TIMES = {5, 10, 15, 30, 60};
    public static int[] displayTimes = DEFAULT_DISPLAY_TIMES;
    public static final int[] autoPowerOffValues = {1, 3, 5, 10, 30, 0};
    public static final ArrayList<LanguageBean> SETTING_NOTIFY_APPS = new ArrayList<>();
    /** The glasses' languages, in their id order from 1. */
    private static final String[] DEVICE_LANGUAGES = {"en", "zh"};

    private SettingOptions() {
    }

    /** Takes the device's time map (one second count a byte) when it holds two or more times. */
    public static void selectDisplayTime(byte[] timeMap) {
        if (timeMap == null || timeMap.length < 2) {
            displayTimes = DEFAULT_DISPLAY_TIMES;
            return;
        }
        int[] times = new int[timeMap.length];
        for (int i = 0; i < timeMap.length; i++) {
            times[i] = timeMap[i] & 0xFF;
        }
        displayTimes = times;
    }

    public static String formatDisplayTime(int seconds) {
        return seconds < 60 || seconds % 60 != 0 ? seconds + "s" : seconds / 60 + "min";
    }

    /** A quality level as the settings row shows it. */
    public static String formatQuality(int quality) {
        return String.valueOf(quality);
    }

    public static String formatAutoPowerOff(Context context, int minutes) {
        if (minutes <= 0) {
            return context.getString(R.string.setting_never);
        }
        if (minutes % 60 == 0) {
            return minutes / 60 + context.getString(R.string.time_unit_hour);
        }
        return minutes + context.getString(R.string.time_unit_minute);
    }

    public static synchronized void loadLanguages() {
        if (!SETTING_NOTIFY_APPS.isEmpty()) {
            return;
        }
        for (int i = 0; i < DEVICE_LANGUAGES.length; i++) {
            LanguageBean bean = new LanguageBean();
            bean.code = DEVICE_LANGUAGES[i];
            bean.command = i + 1;
            SETTING_NOTIFY_APPS.add(bean);
        }
    }

    /** The languages' names, in SETTING_NOTIFY_APPS order. */
    public static String[] languageNames() {
        loadLanguages();
        String[] names = new String[SETTING_NOTIFY_APPS.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = LanguageUtils.getDisplayName(SETTING_NOTIFY_APPS.get(i).code);
        }
        return names;
    }

    /** The row of a device language value; 0 when none has it. */
    public static int languageIndex(int command) {
        loadLanguages();
        for (int i = 0; i < SETTING_NOTIFY_APPS.size(); i++) {
            if (SETTING_NOTIFY_APPS.get(i).command == command) {
                return i;
            }
        }
        return 0;
    }

    public static String formatLevel(int command) {
        return languageNames()[languageIndex(command)];
    }
}

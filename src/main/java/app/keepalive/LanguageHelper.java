package app.keepalive;


import app.prefs2.PrefsHolder;

import java.util.Locale;

/**
 * The language the AI recognises speech in: the codes on offer, their names in the app's
 * language, and the saved choice, which defaults to the code of the app's language.
 */
public abstract class LanguageHelper {
    public static final String[] LANGUAGE_CODES = {"zh-CN", "en-US", "ja-JP", "ko-KR", "fr-FR", "de-DE", "es-ES"};
    public static final String KEY_AI_LANGUAGE = "setting_ai_language_code";

    public static Locale getAppLanguage() {
        return Locale.getDefault();
    }

    /** The offered code of the app's language, else English. */
    public static String getDefaultLanguageCode() {
        String language = getAppLanguage().getLanguage();
        for (String code : LANGUAGE_CODES) {
            if (code.startsWith(language + "-")) {
                return code;
            }
        }
        return "en-US";
    }

    public static String getSavedLanguageCode() {
        String code = PrefsHolder.prefs.preferences.getString(KEY_AI_LANGUAGE, null);
        return indexOfLanguageCode(code) < 0 ? getDefaultLanguageCode() : code;
    }

    public static String getSelectedLanguageCode() {
        return getSavedLanguageCode();
    }

    public static String getLanguageCode() {
        return getSavedLanguageCode();
    }

    /** Saves LANGUAGE_CODES[index], gives it to the AI and tells of a change; an index outside the table saves nothing. */
    public static void saveAiLanguageCode(int index) {
        if (index < 0 || index >= LANGUAGE_CODES.length) {
            return;
        }
        boolean changed = !LANGUAGE_CODES[index].equals(getSavedLanguageCode());
        PrefsHolder.prefs.putString(KEY_AI_LANGUAGE, LANGUAGE_CODES[index]);
        // The AI speaks, hears and sees in it (its config's language, which the ASR, TTS and vision requests send).
        app.binding.AiConfigHelper.setLanguageCode(LANGUAGE_CODES[index]);
        if (changed) {
            // Screens showing the AI's language (the AI tab's header) reload it.
            org.greenrobot.eventbus.EventBus.getDefault().post(new app.event.AiLanguageChangedEvent());
        }
    }

    /** The position of code in LANGUAGE_CODES, -1 when absent. */
    public static int indexOfLanguageCode(String code) {
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            if (LANGUAGE_CODES[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    public static int findLanguageIndex(String code) {
        return indexOfLanguageCode(code);
    }

    public static String getLanguageName(String code) {
        return Locale.forLanguageTag(code).getDisplayName(getAppLanguage());
    }

    /** Names of LANGUAGE_CODES in the app's language, in the same order. */
    public static String[] getLanguageNames() {
        String[] names = new String[LANGUAGE_CODES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getLanguageName(LANGUAGE_CODES[i]);
        }
        return names;
    }

    public static String getCurrentLanguageName() {
        return getLanguageName(getSavedLanguageCode());
    }

    public static String getVoiceLabel() {
        return getCurrentLanguageName();
    }

    public static String getVoiceDuration() {
        return getSavedLanguageCode();
    }
}

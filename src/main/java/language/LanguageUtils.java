package language;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The languages that translation, dialogue and interpretation offer: their codes as the server and
 * the stored records write them, and the names the pickers show, in the phone's language.
 */
public final class LanguageUtils {
    /** English, at index 3, is the choice when a picked index is out of range. */
    public static final String[] CODES = {"zh-CN", "zh-TW", "ja-JP", "en-US", "ko-KR", "fr-FR", "de-DE",
            "es-ES", "it-IT", "pt-PT", "ru-RU", "ar-SA", "th-TH", "vi-VN", "id-ID"};
    /** The names of CODES in the same order; null until loadNames. */
    public static String[] names;

    private LanguageUtils() {
    }

    public static synchronized void loadNames() {
        String[] loaded = new String[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            loaded[i] = Locale.forLanguageTag(CODES[i]).getDisplayName();
        }
        names = loaded;
    }

    /** A copy of the names, so a caller may change its list. */
    public static String[] getLanguages() {
        if (names == null) {
            loadNames();
        }
        return names.clone();
    }

    /** The index of a shown name, or -1. */
    public static int indexOf(String name) {
        if (names == null) {
            loadNames();
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The code of a shown name; a name that is no listed one is taken to be a code already. */
    public static String toCode(String name) {
        int index = indexOf(name);
        return index >= 0 ? CODES[index] : normalize(name);
    }

    /** The name to show for a code; an empty code gives "". */
    public static String getDisplayName(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        String canonical = normalize(code);
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(canonical)) {
                return getLanguages()[i];
            }
        }
        return Locale.forLanguageTag(canonical).getDisplayName();
    }

    /**
     * The listed code for a code written in another case or with "_" (zh_cn gives zh-CN), or for a
     * shown name; anything else comes back trimmed, null as null.
     */
    public static String normalize(String code) {
        if (code == null) {
            return null;
        }
        String tag = code.trim().replace('_', '-');
        for (String listed : CODES) {
            if (listed.equalsIgnoreCase(tag)) {
                return listed;
            }
        }
        int index = indexOf(code);
        return index >= 0 ? CODES[index] : tag;
    }
}

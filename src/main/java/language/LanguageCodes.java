package language;

import com.dravelio.glasses.R;

import app.util4.ImageBackupUtils;

/**
 * The recording transcription's language lists. The integer arrays record_source_languages and
 * record_translate_languages hold indexes into LanguageUtils.CODES; a list's codes and names come
 * out in the array's order, so a picked position indexes both.
 */
public final class LanguageCodes {
    /** The codes that loadCodes or buildCodes filled last; callers size it before buildCodes. */
    public static String[] codes;
    /** The names that buildLabels filled last; callers size it before each buildLabels. */
    public static String[] cache;

    private LanguageCodes() {
    }

    /** The source languages' codes, in record_source_languages order. */
    public static String[] loadCodes() {
        int[] ids = ImageBackupUtils.appContext.getApplicationContext().getResources().getIntArray(R.array.record_source_languages);
        codes = new String[ids.length];
        return buildCodes(ids);
    }

    /** Fills codes with the code of each listed language. */
    public static String[] buildCodes(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            codes[i] = LanguageUtils.CODES[ids[i]];
        }
        return codes;
    }

    /**
     * Fills cache with the name shown for each listed language; source and translation lists
     * name their languages alike.
     */
    public static String[] buildLabels(int[] ids, boolean translation) {
        for (int i = 0; i < ids.length; i++) {
            cache[i] = LanguageUtils.getDisplayName(LanguageUtils.CODES[ids[i]]);
        }
        return cache;
    }
}

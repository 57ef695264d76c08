/*
 * Holds the one shared TranslationHelper, created at class load with a fresh config whose
 * languageId is -1.
 */
package translation;

public abstract class TranslationHelperHolder {

    public static final TranslationHelper helper;

    static {
        TranslationHelper instance = new TranslationHelper();
        LanguageConfig config = new LanguageConfig();
        config.languageId = -1;
        instance.languageConfig = config;
        helper = instance;
    }
}

package translation;

/**
 * The languages of the current translation, shared through TranslationHelper.languageConfig.
 * languageId is -1 while no language index is selected; null languages mean none is set.
 */
public final class LanguageConfig {
    public String originalLanguage;
    public String targetLanguage;
    public int languageId = -1;

    @Override
    public String toString() {
        return "LanguageConfig{originalLanguage=" + originalLanguage + ", targetLanguage=" + targetLanguage
                + ", languageId=" + languageId + "}";
    }
}

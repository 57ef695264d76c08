package app.db.dao;

/**
 * The running translation's current sentence: the recognised text, its translation and the two
 * languages, which each result chunk replaces and a sentence end clears.
 */
public final class BatchCallback {
    public String originalText;
    public String translatedText;
    public String sourceLanguage;
    public String targetLanguage;
}

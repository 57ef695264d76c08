/*
 * Plain holder for one sentence's languages, type and texts, as kept in DialogueRequester's maps.
 */
package translation.dialogue;

public final class SessionConfig {
    public String phoneLanguage;
    public String glassesLanguage;
    public int type;
    public String originalText;
    public String translatedText;
}

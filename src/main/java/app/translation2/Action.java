package app.translation2;

/**
 * Run once the phone translation has started recording (PhoneTranslationManager.startTts).
 */
public interface Action {
    void execute();
}

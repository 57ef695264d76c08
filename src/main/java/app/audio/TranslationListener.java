package app.audio;

/**
 * Told when an AI chat preempts the translation running on the glasses: the registered
 * translation managers end their session (TranslationStateMachine's listeners).
 */
public interface TranslationListener {
    void onPreempted();
}

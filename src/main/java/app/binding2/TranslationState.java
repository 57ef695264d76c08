package app.binding2;

public enum TranslationState {
    NONE,
    AI_CHAT,
    TRANSLATION_STARTING,
    TRANSLATION,
    /**
     * A stop is in flight; drainPending tells an AI preempt apart from a plain stop.
     */
    CONFLICT_DRAINING
}

package app.event;

/**
 * EventBus event: the AI's language has changed, so screens showing AI texts reload them.
 */
public final class AiLanguageChangedEvent {
}

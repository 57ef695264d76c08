package aievents;

/**
 * Posted on the EventBus when the AI language changes, so that screens showing the AI voices
 * (timbres) ask for the list in the new language.
 */
public final class RequestAiTimbreEvent {
}

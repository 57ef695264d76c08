/*
 * Outcome hooks for speaking one record: audio ready, failure reason, or completion.
 */
package app.reminder;

public interface SpeechCallback {

    void onFallback();

    void onFailed(String reason);

    void onFinished(boolean hasAudio);
}

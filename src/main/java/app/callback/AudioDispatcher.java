package app.callback;

/**
 * The AI history list's event task marker: the history screen sets one (kind 4) on its adapter,
 * and while it is set a long press during a running AI chat is consumed without the popup.
 */
public final class AudioDispatcher {
    public final int kind;

    public AudioDispatcher(int kind) {
        this.kind = kind;
    }
}

package app.prompter.dispatch;

/**
 * Holds the one teleprompter dispatcher: the screens observe its state and config, the prompter
 * sessions take its audio.
 */
public abstract class DispatcherHolder {
    public static final ZalvalixDispatcher INSTANCE = new ZalvalixDispatcher();
}

package app.calronex;

/**
 * The request a running conflict resolution answers when it ends: the presenter
 * ({@link app.session.CalroNexManager}) that shows and dismisses its dialogs, the screen it runs
 * on and the task request that waits.
 */
public final class PendingConflict {
    public final Object presenter;
    public final Object host;
    public final Object task;

    public PendingConflict(Object presenter, Object host, Object task) {
        this.presenter = presenter;
        this.host = host;
        this.task = task;
    }
}

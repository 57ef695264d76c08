package presenter;

import app.simultaneous.SimultaneousPresenter;

/**
 * The screen's stop, run on the presenter's worker: the session's length in seconds is kept and
 * the session ends, discarded when no translation was shown.
 */
public final class StopTask implements Runnable {
    public final SimultaneousPresenter presenter;
    public final boolean hasContent;
    public final long durationSeconds;

    public StopTask(SimultaneousPresenter presenter, boolean hasContent, long durationSeconds) {
        this.presenter = presenter;
        this.hasContent = hasContent;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public final void run() {
        presenter.durationSeconds = (int) durationSeconds;
        presenter.stop(!hasContent);
    }
}

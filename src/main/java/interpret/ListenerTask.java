package interpret;

import app.simultaneous.SimultaneousPresenter;
import app.task.CallbackAdapter;

/**
 * A simultaneous interpretation's translation event, run on its presenter's worker: kind 2 the
 * translation started (the glasses' audio goes to it and its results are heard from then on),
 * kind 1 it ended and kind 0 its connection closed (the presenter stops hearing it and the screen
 * is told the translation is over, as a busy refusal tells it).
 */
public final class ListenerTask implements Runnable {
    public final CallbackAdapter callback;
    public final int kind;

    public ListenerTask(CallbackAdapter callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        SimultaneousPresenter presenter = (SimultaneousPresenter) callback.target;
        if (kind == 2) {
            presenter.active = true;
            presenter.hearGlasses();
            return;
        }
        if (presenter.active) {
            presenter.active = false;
            presenter.activeTask = null;
            presenter.connectionState.postValue(true);
        }
    }
}

package app.simultaneous;

import app.func.Callback;
import com.dravelio.glasses.home.media.DispatchRunnable;

/**
 * The outcome of the simultaneous session's first insert, handed back to the presenter's worker:
 * kind 0 takes the new row id, kind 1 the failure.
 */
public final class StepCallback implements Callback {
    public final SimultaneousPresenter presenter;
    public final int kind;

    public StepCallback(SimultaneousPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        presenter.execute(new DispatchRunnable(kind == 0 ? 18 : 17, presenter, value));
    }
}

/*
 * An RxJava completion action that only writes a debug log with the deleted content's id; it
 * changes no state.
 */
package prompter;

import app.log.AppLog;

public final class DeleteLogAction implements io.reactivex.rxjava3.functions.Action {
    public final int state;

    public DeleteLogAction(int i10) {
        this.state = i10;
    }

    @Override
    public final void run() {
        AppLog.logDebug("PrompterListVm", "Deleted content id: " + this.state);
    }
}

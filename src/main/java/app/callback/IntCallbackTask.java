package app.callback;

import app.log.AppLog;
import app.notify.CallStateDispatcher;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * An int and a kind. Kind 6 passes a call state on to CallStateDispatcher when the delay's tick
 * arrives (the number comes from the phone-state broadcast); kind 7 logs that deleting the
 * prompter content with this id failed.
 */
public final class IntCallbackTask implements Consumer<Object> {
    public final int value;
    public final int kind;

    public IntCallbackTask(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void accept(Object result) {
        if (kind == 6) {
            CallStateDispatcher.dispatchCallState(value, null);
        } else {
            AppLog.logError("PrompterListVm", "Delete content id: " + value + " failed: " + ((Throwable) result).getMessage());
        }
    }
}

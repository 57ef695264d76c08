package app.write;

import app.binding2.CommandRuntime;
import app.binding2.ResultCallback;
import app.command.Command;

/**
 * Hears how the GATT write of the runtime's current command ended. The result is handled on the
 * runtime's queue and only while that command and write are still current: a finished write
 * completes or awaits the command (onComplete), a failed one fails it with the write's code.
 */
public final class WriteCompletion implements ResultCallback {
    public final CommandRuntime runtime;
    public final Command command;

    public WriteCompletion(CommandRuntime runtime, Command command) {
        this.runtime = runtime;
        this.command = command;
    }

    /**
     * As the runtime's read completion does: a pending reset finishes the command, a response that
     * came in during the write (stored, state 4) is handled now, a command that waits for a reply
     * (retryAllowed) moves to state 4, where its reply is handled as it comes, and any other
     * command (a raw or photo write) succeeds with its write.
     */
    @Override
    public void onComplete(long writeId) {
        runtime.post(() -> {
            if (runtime.currentRequest == command && runtime.activeReadSessionId == writeId) {
                command.getTrace().log("command_write_result", "WRITTEN, writeId=" + writeId);
                if (runtime.awaitingReset) {
                    runtime.finishCurrent();
                } else if (runtime.currentResponse != null) {
                    runtime.handleResponse(runtime.currentResponse);
                } else if (command.retryAllowed) {
                    runtime.state = 4;
                } else {
                    runtime.state = 5;
                    if (command.finished.compareAndSet(false, true)) {
                        runtime.notifySuccess(command);
                    }
                    runtime.finishCurrent();
                }
            }
        });
    }

    @Override
    public void onError(int errorCode, long writeId) {
        runtime.post(() -> {
            if (runtime.currentRequest == command && runtime.activeReadSessionId == writeId) {
                command.getTrace().log("command_write_result", "FAILED, writeId=" + writeId + ", errorCode=" + errorCode);
                runtime.failCurrent(errorCode);
            }
        });
    }
}

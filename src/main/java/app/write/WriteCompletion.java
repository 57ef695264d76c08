package app.write;

import app.binding2.CommandRuntime;
import app.binding2.ResultCallback;
import app.command.Command;

/**
 * Hears how the GATT write of the runtime's current command ended. The result is handled on the
 * runtime's queue and only while that command and write are still current: a finished write
 * leaves the command waiting for its response, a failed one fails it with the write's code.
 */
public final class WriteCompletion implements ResultCallback {
    public final CommandRuntime runtime;
    public final Command command;

    public WriteCompletion(CommandRuntime runtime, Command command) {
        this.runtime = runtime;
        this.command = command;
    }

    @Override
    public void onComplete(long writeId) {
        runtime.post(() -> {
            if (runtime.currentRequest == command && runtime.activeReadSessionId == writeId) {
                command.getTrace().log("command_write_result", "WRITTEN, writeId=" + writeId);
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

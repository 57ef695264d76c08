/*
 * Runs a deferred timeout action chosen by type, and the stored token makes a stale task do
 * nothing. Type 0 drops a pending fragment from a BkProtocolHandler's map only if that fragment's
 * timestamp still equals the token. Any other type fails the current read on the CommandRuntime
 * reached through a VideoNormalizer, but only while its active read session id equals the token.
 * Type 1 also reports the opcode and token to the read target's progress callback.
 */
package device.bk;

import app.avi.util.CommonHelpers;
import app.binding2.ProgressCallback;
import app.binding2.CommandRuntime;
import app.bridge2.VideoNormalizer;
import app.command.ReadTarget;
import lut.AuthExecutor;

public final class FragmentTask implements Runnable {
    public final int type;
    public final Object target;
    public final long token;
    public final int opcode;

    public FragmentTask(Object target, long token, int opcode, int type) {
        this.type = type;
        this.target = target;
        this.token = token;
        this.opcode = opcode;
    }

    /**
     * Fragment-timeout form: the type is fixed to 0, so the target must be a BkProtocolHandler.
     */
    public FragmentTask(BkProtocolHandler target, int opcode, long token) {
        this.type = 0;
        this.target = target;
        this.opcode = opcode;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                BkProtocolHandler handler;
                handler = (BkProtocolHandler) target;
                // Holding the handler's lock keeps the lookup, the timestamp check and the removal
                // together as one step.
                synchronized (handler) {
                    PendingFragment fragment =
                            ((BkProtocolHandler) target).fragments.get(opcode);
                    // A fragment replaced after scheduling has a new timestamp and is left alone.
                    // With a token of 100, a fragment stamped 100 is removed and one restamped 250
                    // is kept.
                    if (fragment != null && fragment.timestamp == token) {
                        ((BkProtocolHandler) target).fragments.remove(Integer.valueOf(opcode));
                        CommonHelpers.logDebug(
                                "bk operation fragment timeout: opcode=" + opcode
                                        + ", chunks=" + fragment.chunks
                                        + ", bytes=" + fragment.data.size()
                        );
                    }
                    return;
                }
            }
            case 1: {
                VideoNormalizer normalizer = (VideoNormalizer) target;
                CommandRuntime queue = (CommandRuntime) normalizer.tertiary;
                long sessionId = queue.activeReadSessionId;
                long token = this.token;
                // A newer read session has a different id, so the old timeout neither fails it nor
                // fires the callback.
                if (sessionId == token) {
                    int opcode = this.opcode;
                    queue.failCurrent(opcode);
                    ProgressCallback callback = ((ReadTarget) normalizer.secondary).getCallback();
                    if (callback != null) {
                        callback.onChunk(opcode, token);
                    }
                    return;
                }

                return;
            }
            // Same session check and failure as type 1, without any callback.
            default: {
                CommandRuntime queue = (CommandRuntime) ((VideoNormalizer) target).tertiary;
                if (queue.activeReadSessionId == token) {
                    queue.failCurrent(opcode);
                }

                return;
            }
        }
    }
}

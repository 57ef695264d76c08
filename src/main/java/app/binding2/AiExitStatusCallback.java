/*
 * Carries the identity of one AI status send (owner, generation, epoch, sequence and token)
 * through to its completion. On either outcome it hands that identity back through
 * acknowledgeFlowEnd with a success flag. A null source marks a plain status send, while a
 * non-null source marks an exit end status and is logged together with its generation.
 */
package app.binding2;

import app.avi.util.CommonHelpers;


import com.dravelio.glasses.conn.callback.CRPCommandCallback;

public final class AiExitStatusCallback implements CRPCommandCallback {
    public final long epoch;
    public final int generation;
    public final AiSessionController owner;
    public final long sequence;
    public final String source;
    public final long token;

    public AiExitStatusCallback(AiSessionController owner, int generation, long epoch,
            long sequence, long token, String source) {
        this.owner = owner;
        this.generation = generation;
        this.epoch = epoch;
        this.sequence = sequence;
        this.token = token;
        this.source = source;
    }

    @Override
    public final void onFailure(int errorCode) {
        long currentToken = this.token;
        AiSessionController currentOwner = this.owner;
        int currentGeneration = this.generation;

        // The controller is acknowledged before anything is logged, with the same identifiers
        // captured at send time; the flag is false here and true on success.
        currentOwner.acknowledgeFlowEnd(this.epoch, this.sequence, currentToken, currentGeneration, false);
        if (this.source == null) {
            app.format.LogFormatter.logFailure(errorCode, "bk ai status failed: ");
        } else {
            CommonHelpers.logDebug("bk ai exit end status failed: source=" + this.source + ", generation=" + this.generation + ", code=" + errorCode);
        }
    }

    @Override
    public final void onSuccess() {
        long currentToken = this.token;
        AiSessionController currentOwner = this.owner;
        int currentGeneration = this.generation;

        currentOwner.acknowledgeFlowEnd(this.epoch, this.sequence, currentToken, currentGeneration, true);
        if (this.source == null) {
            CommonHelpers.logVerbose("bk ai status sent");
        } else {
            CommonHelpers.logVerbose("bk ai exit end status success: source=" + this.source + ", generation=" + this.generation);
        }
    }
}

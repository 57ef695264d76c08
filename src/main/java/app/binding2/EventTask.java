/*
 * Holds the identifiers of one flow-end push and reports the device's answer to
 * AiSessionController.acknowledgeFlowEnd. Both outcomes pass the same sequence, flow epoch,
 * flow-end sequence and generation; only the last flag differs, true on success and false on
 * failure.
 */
package app.binding2;

import app.avi.util.CommonHelpers;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/**
 * Result of a PUSH_AI_STATUS flow-end push: the device's answer settles the pending flow end of
 * that session (acknowledged on success, dropped on failure).
 */
public final class EventTask implements CRPCommandCallback {
    public final AiSessionController controller;
    public final int generation;
    public final long sequence;
    public final long flowEpoch;
    public final long flowEndSequence;
    public final String reason;

    public EventTask(AiSessionController controller, int generation, long sequence, long flowEpoch,
            long flowEndSequence, String reason) {
        this.controller = controller;
        this.generation = generation;
        this.sequence = sequence;
        this.flowEpoch = flowEpoch;
        this.flowEndSequence = flowEndSequence;
        this.reason = reason;
    }

    @Override
    public void onSuccess() {
        controller.acknowledgeFlowEnd(sequence, flowEpoch, flowEndSequence, generation, true);
    }

    @Override
    public void onFailure(int code) {
        // The failure is logged with its code, the reason given at construction and the generation
        // before the controller is told, so the log shows which push failed.
        CommonHelpers.logError("bk ai flow status push failed: code=" + code + ", source=" + reason
                + ", generation=" + generation);
        controller.acknowledgeFlowEnd(sequence, flowEpoch, flowEndSequence, generation, false);
    }
}

/*
 * Handles AI control packets from the glasses by parsing the payload and then either opening a new
 * audio session or ending the current one on a device exit. Both paths read the owning
 * connection's session and generation under its monitor. They then update the AI session
 * controller under its stateLock before pushing AI status, which keeps the controller's generation
 * and sequence in step with the connection. Parse failures and unknown control values are only
 * logged.
 */
package app.binding2;

import app.avi.util.CommonHelpers;
import app.command.DeviceSession;
import app.command.DeviceType;
import app.command.Packet;

import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.protocol.bk.payload.BkAiControlPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkAiStatusPayload;

import org.json.JSONException;

public final class AiControlListener implements CommandListener {
    public final BleConnection owner;

    public AiControlListener(BleConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommand(Packet packet) {

        BkAiControlPayload payload;
        try {
            payload = BkAiControlPayload.parse(packet.getPayload());
        } catch (JSONException e) {
            CommonHelpers.logError("parse bk ai ctrl failed: " + e.getMessage());
            return;
        }
        if (payload.isAudioStart()) {
            // If the AI manager declines to prepare a new audio session, the start request is
            // dropped and no state changes.
            if (!AIManager.getInstance().prepareForNewAudioSession()) {
                return;
            }

            BleConnection connection = this.owner;

            // Takes the connection's lock and then its monitor, the same order bindSession uses,
            // so the session and generation read here cannot change while the controller is
            // re-armed.
            synchronized (connection.lock) {
                synchronized (connection) {
                    DeviceSession currentSession = connection.session;

                    // An audio start is only honoured for a bound BK device; with no session or
                    // another device type, nothing changes.
                    if (currentSession == null
                            || currentSession.getDeviceType() != DeviceType.DEVICE_BK) {

                        return;
                    }
                    int generation = connection.generation;
                    AiSessionController aiStatusSender = connection.aiStatusSender;

                    synchronized (aiStatusSender.stateLock) {
                        // Re-arms the controller for the current generation: a new sequence, no
                        // pending stop or reconnect, cleared flow counters and state 1. This is
                        // the same reset bindSession applies to a fresh BK session.
                        aiStatusSender.sessionGeneration = generation;
                        aiStatusSender.sessionSequence++;
                        aiStatusSender.pendingStop = false;
                        aiStatusSender.resetFlowCounters();
                        aiStatusSender.reconnectPending = false;
                        aiStatusSender.state = 1;
                    }
                    aiStatusSender.commands.pushAiStatus();
                    connection.aiStatusSender.startAudioSession(generation);
                    // Once the audio session has started, translation is told to yield to AI chat.
                    connection.bkTranslationController.preemptForAiChat();
                    return;
                }
            }
        }
        if (payload.isStop()) {
            BleConnection connection = this.owner;
            int generation;

            // Only the generation is captured under the monitor; the rest of the exit runs without
            // it, against that captured value.
            synchronized (connection) {
                if (!connection.isBkSession()) {
                    return;
                }
                generation = connection.generation;
            }
            CommonHelpers.logVerbose("bk ai ctrl: ctrl=0, action=DEVICE_EXIT, generation=" + generation);
            CommonHelpers.logVerbose("bk ai device exit cleanup: generation=" + generation + ", audioSessionActive=" + connection.isAudioSessionActive(generation));

            AiSessionController aiStatusSender = connection.aiStatusSender;

            // The labelled block lets a skipped end status still fall through to the translation
            // reset and the manager exit below.
            exitStatus: {
                if (!aiStatusSender.isGenerationValid(generation)) {
                    CommonHelpers.logVerbose("bk ai exit end status skipped: inactive generation=" + generation);
                } else {
                    long epoch;
                    long sessionEpoch;
                    int endAlreadyQueued;

                    synchronized (aiStatusSender.stateLock) {
                        // The first exit sets reconnectPending, so a repeated exit for the same
                        // generation is skipped until something clears the flag. An exit whose
                        // generation no longer matches the controller is skipped as well.
                        if (aiStatusSender.sessionGeneration != generation
                                || aiStatusSender.reconnectPending) {

                            CommonHelpers.logVerbose("bk ai exit end status skipped: duplicate, generation=" + generation);
                            break exitStatus;
                        }
                        aiStatusSender.reconnectPending = true;
                        epoch = aiStatusSender.epoch;
                        // If an end for the current epoch is already pending or acknowledged, the
                        // sequence is left as is. Otherwise it is bumped so the new end status
                        // carries a fresh number: sequence 4 becomes 5, and 5 is sent.
                        endAlreadyQueued = aiStatusSender.pendingEndTime == epoch || aiStatusSender.ackedTime == epoch ? 1 : 0;
                        aiStatusSender.state = 5;
                        if (endAlreadyQueued != 0) {
                            sessionEpoch = aiStatusSender.sessionSequence;
                        } else {
                            sessionEpoch = ++aiStatusSender.sessionSequence;
                        }
                    }
                    if (endAlreadyQueued != 0) {
                        CommonHelpers.logVerbose("bk ai exit end status skipped: end already sent or pending, generation=" + generation + ", sessionEpoch=" + sessionEpoch);
                    } else {
                        aiStatusSender.commands.pushAiStatus();
                        CommonHelpers.logVerbose("bk ai exit end status send: generation=" + generation + ", sessionEpoch=" + sessionEpoch);
                        // Emits the end flow status tagged with the generation, the sequence and
                        // the epoch captured under the lock, with DEVICE_EXIT as its source.
                        aiStatusSender.emitFlowStatus(BkAiStatusPayload.createEnd(), generation, sessionEpoch, epoch, "DEVICE_EXIT", true);
                    }
                }
            }
            // Code 1 makes resetTranslation clear pendingStop and set the AI controller to state
            // 5.
            connection.resetTranslation(1);
            AIManager.getInstance().exitFromDevice();
            CommonHelpers.logVerbose("bk ai device exit completed: generation=" + generation);
            return;
        }
        // Payloads that are neither an audio start nor a stop reach this line and are only logged.
        CommonHelpers.logDebug("unsupported bk ai ctrl: " + payload.getCtrl());
    }
}

/*
 * Runs one of several small jobs chosen by the int kind, each acting on the target object passed
 * in with it. Kind 0 is a long-running loop that takes queued audio frames, decodes them to PCM
 * and hands them to translation managers or the AI parser, checking the frame's session again at
 * each step. Kinds 1 to 8 answer device callbacks with failure code 100, an unsupported result or
 * an empty audio version. Kinds 9 and 10 pump a command queue. Any other kind handles a write
 * drain timeout for the command in flight.
 */
package app.binding2;

import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.home.setting.DeviceCommandCallback;

import app.avi.util.CommonHelpers;
import app.audio.DefaultSettings;
import app.command.ResponseHandler;
import app.db.dao.ActionTask;
import app.device.bk.MultiCommandCallback;
import app.debug.actions.VideoOrientationCallback;
import app.translation2.DeferredTask;
import app.translation2.GlassesTranslationManager;
import app.translation2.ManagerHolder;
import app.util4.ImageBackupUtils;
import app.cache.AudioEngine;
import device.firmware.AiButtonModeCallback;
import device.firmware.AudioVersionCallback;
import device.firmware.CameraLedCallback;
import com.dravelio.glasses.conn.callback.CRPAutomaticShutdownTimeCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public final class DispatchTask2 implements Runnable {

    /**
     * Picks the branch in run; the values 0 to 10 have their own cases and any other value goes to
     * the write drain timeout.
     */
    public final int kind;
    /**
     * Its runtime type must match what the chosen case casts it to, or run throws
     * ClassCastException.
     */
    public final Object target;

    public DispatchTask2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:   // realtime audio dispatch loop
                AudioDispatcher d = (AudioDispatcher) this.target;
                d.getClass();
                // The loop ends only through interruption; take blocks while the queue is empty.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        QueuedAudioFrame frame = (QueuedAudioFrame) d.queue.take();
                        // The session is checked before decoding, after decoding and again under
                        // controlLock, so a frame whose session ended meanwhile is dropped rather
                        // than dispatched.
                        if (!d.isCurrentSession(frame)) {
                            continue;
                        }
                        byte[] pcm = d.pipeline.decode(frame.data);
                        if (ImageBackupUtils.isNullOrEmpty(pcm)
                                || !d.isCurrentSession(frame)) {
                            continue;
                        }
                        // The last session check and the dispatch run together under controlLock,
                        // so other code holding that lock cannot change the session between them.
                        synchronized (d.controlLock) {
                            if (!d.isCurrentSession(frame)) {
                                continue;
                            }
                            CommonHelpers.logVerbose("bk pcm frameIndex: " + frame.frameIndex
                                    + ", length=" + pcm.length);
                            AudioEngine engine = d.decoder;
                            if (engine != null) {
                                engine.getClass();
                                // With an engine present, type 3 frames go to translation
                                // listeners, type 2 frames go to the AI parser and other types are
                                // dropped; without an engine every frame goes to the AI parser.
                                if (frame.type == 3) {
                                    ActionTask settings = DefaultSettings.DEFAULT_SETTINGS;
                                    settings.getClass();
                                    if (pcm.length != 0) {
                                        // Iterating a CopyOnWriteArrayList walks a snapshot, so
                                        // listeners added or removed during the loop cause no
                                        // exception.
                                        for (ManagerHolder holder
                                                : (CopyOnWriteArrayList<ManagerHolder>) settings.decodeListeners) {
                                            GlassesTranslationManager manager = holder.manager;
                                            // Only managers whose processFrame returns true
                                            // receive the PCM.
                                            if (manager.processFrame()) {
                                                manager.enqueue(pcm);
                                            }
                                        }
                                    }
                                } else if (frame.type == 2) {
                                    AIManager.getInstance().parsePcmAudio(pcm);
                                }
                            } else {
                                AIManager.getInstance().parsePcmAudio(pcm);
                            }
                        }
                    } catch (InterruptedException e) {
                        // take clears the interrupt flag when it throws, so setting it again lets
                        // the while condition see it and end the loop.
                        Thread.currentThread().interrupt();
                    } catch (Throwable e) {
                        // Any other error is logged and the loop goes on to the next frame.
                        CommonHelpers.logError("bk realtime audio dispatch error: " + e.getMessage());
                    }
                }
                return;

            case 1:
                ((DeviceCommandCallback) this.target).onFailure(100);
                return;

            case 2:
                ((CRPAutomaticShutdownTimeCallback) this.target).onUnsupported();
                return;

            case 3:
                ((AiButtonModeCallback) this.target).onUnsupported();
                return;

            case 4:
                ((VideoOrientationCallback) this.target).onFailure(100);
                return;

            // Kinds 5 and 6 unwrap the callback from a MultiCommandCallback payload, while kinds 7
            // and 8 get the same callback types directly.
            case 5:
                ((AudioVersionCallback) ((MultiCommandCallback) this.target).payload).onAudioVersion("");
                return;

            case 6: {
                CameraLedCallback cb3 = (CameraLedCallback)
                        ((MultiCommandCallback) this.target).payload;
                cb3.onUnsupported();
                return;
            }

            case 7:
                ((AudioVersionCallback) this.target).onAudioVersion("");
                return;

            case 8:
                ((CameraLedCallback) this.target).onUnsupported();
                return;

            case 9:
                ((ConnectionCleanupTask) this.target).owner.pumpQueue();
                return;

            case 10: {
                CommandRuntime q = ((ConnectionCleanupTask) this.target).owner;
                // waitingDelay is cleared before pumpQueue runs, so the pump sees the delay as
                // over.
                q.waitingDelay = false;
                q.pumpQueue();
                return;
            }

            default: {   // write drain timeout
                DeferredTask wp = (DeferredTask) this.target;
                CommandRuntime q = (CommandRuntime) wp.target;
                long sessionId = wp.generation;
                // A timeout is ignored if the session id has changed, no request is active, or
                // state is 1.
                if (q.activeReadSessionId != sessionId
                        || q.currentRequest == null
                        || q.state == 1) {
                    return;
                }
                // awaitingReset only adds a log line; the timeout is still processed.
                if (q.awaitingReset) {
                    CommonHelpers.logDebug("discarded write drain timeout: session=" + sessionId);
                }
                q.state = 7;
                q.currentRequest.getTrace().log("command_timeout", "TIMEOUT, writeId=" + sessionId + ", errorCode=-1");
                ResponseHandler responseHandler = q.currentRequest.getResponseHandler();
                BleConnection host = q.host;
                // With a response handler, only the arbiter's current write token is flagged as
                // cancelled, and only if its id matches the active session; otherwise cancelWrite
                // is called with 1 and that id.
                if (responseHandler != null) {
                    GattWriteArbiter writeArbiter = host.getWriteArbiter();
                    long activeId = q.activeReadSessionId;
                    synchronized (writeArbiter) {
                        ArbiterToken token = writeArbiter.writeSession;
                        if (token != null && token.id == activeId) {
                            token.cancelled = true;
                        }
                    }
                } else {
                    host.getWriteArbiter().cancelWrite(1, q.activeReadSessionId);
                }
                // The request is recorded as sent, failed with code -1, and then cleared as
                // current, in that order.
                q.recordSent(q.currentRequest);
                q.tryFail(q.currentRequest, -1);
                q.finishCurrent();
            }
        }
    }
}

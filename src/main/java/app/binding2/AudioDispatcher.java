/*
 * Manages one realtime audio session at a time. startSession records owner, generation and mode,
 * bumps epoch, and makes sure a worker thread is running. isCurrentSession checks a frame's owner,
 * generation and epoch against the live fields under sessionLock, so frames from an ended or
 * replaced session are rejected. stopSession and resetSession end the session by bumping epoch,
 * clearing the queue and releasing the pipeline. Methods that take both locks take controlLock
 * first, then sessionLock.
 */
package app.binding2;

import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.protos.AudioCtrl;

import app.avi.util.CommonHelpers;
import app.cache.AudioEngine;
import app.command.DeviceSession;

import java.util.concurrent.LinkedBlockingQueue;

public final class AudioDispatcher {
    public final Object sessionLock = new Object();
    public final Object controlLock = new Object();
    /**
     * Bounded to 64 entries by the LinkedBlockingQueue capacity.
     */
    public final LinkedBlockingQueue queue = new LinkedBlockingQueue(64);
    public final AudioEngine decoder = new AudioEngine(24);
    public final OpusDecoderHolder pipeline = new OpusDecoderHolder();
    public Thread worker;
    public DeviceSession owner;
    /**
     * A value of -1 means no session, and stop and reset set it back to -1.
     */
    public int generation = -1;
    /**
     * Every start, stop and reset increments this. A frame tagged with an older epoch fails
     * isCurrentSession even if the same owner and generation come back, e.g. a restart moves epoch
     * from 3 to 4 and frames tagged 3 are rejected.
     */
    public int epoch;
    public int frameCount;
    public int mode = 1;
    public boolean active;
    public boolean stopped;
    public long lastActivity;
    public long lastQueueFullLogMs;

    public void markActivity() {
        lastActivity = System.currentTimeMillis();
    }

    public void ensureWorker() {
        // After resetSession sets this flag, no worker is created until startSession clears it.
        if (this.stopped) {
            return;
        }
        Thread thread = this.worker;
        // Reuses a live worker; a worker that is missing or has died is replaced.
        if (thread == null || !thread.isAlive()) {
            Thread thread2 = new Thread(new DispatchTask2(this, 0), "bk-realtime-audio");
            this.worker = thread2;
            thread2.start();
        }
    }

    public boolean isCurrentSession(QueuedAudioFrame task) {
        synchronized (this.sessionLock) {
            if (this.active && this.owner == task.owner && this.generation == task.generation) {
                if (this.epoch == task.epoch) {
                    return true;
                }
            }
            return false;
        }
    }

    public void resetSession() {
        synchronized (this.controlLock) {
            synchronized (this.sessionLock) {
                this.active = false;
                // Unlike stopSession, this also blocks ensureWorker and interrupts the worker
                // thread.
                this.stopped = true;
                this.epoch++;
                this.owner = null;
                this.generation = -1;
                this.frameCount = 0;
                this.mode = 1;
                this.queue.clear();
                this.pipeline.release();
                if (this.worker != null) {
                    this.worker.interrupt();
                    this.worker = null;
                }
            }
        }
    }

    public void startSession(DeviceSession owner, int generation, int mode) {
        synchronized (this.controlLock) {
            synchronized (this.sessionLock) {
                this.active = false;
                this.queue.clear();
                this.epoch++;
                this.owner = owner;
                this.generation = generation;
                this.frameCount = 0;
                // A mode of 0 is stored as 1, but the log below uses the raw argument, so mode 0
                // logs "null".
                this.mode = mode == 0 ? 1 : mode;
                // With a null owner the session stays inactive, so isCurrentSession rejects every
                // frame, yet the worker is still started.
                this.active = owner != null;
                this.stopped = false;
                synchronized (this.pipeline) {
                    this.pipeline.release();
                }
                ensureWorker();
            }
        }
        String modeName = mode == 1 ? "NONE" : (mode == 2 ? "AI_CHAT" : (mode == 3 ? "TRANSLATION" : "null"));
        CommonHelpers.logVerbose("bk audio session start: owner=" + modeName + ", generation=" + generation);
    }

    public void dispatchAction(int reason) {
        synchronized (this.controlLock) {
            // Runs under controlLock so that the AI manager receives the action before another
            // start or reset can run.
            AudioCtrl audioCtrl = stopSession(reason);
            if (audioCtrl != null) {
                AIManager.getInstance().parseAudioAction(audioCtrl);
            }
        }
    }

    public AudioCtrl stopSession(int i) {
        int size;
        AudioCtrl.AudioAction action;
        synchronized (this.sessionLock) {
            // An already inactive session only has its queue cleared: nothing is logged and null
            // is returned.
            if (!this.active) {
                this.queue.clear();
                return null;
            }
            this.active = false;
            this.epoch++;
            this.owner = null;
            this.generation = -1;
            this.frameCount = 0;
            this.mode = 1;
            // Taken before the clear so that the log can report how many tasks were dropped.
            size = this.queue.size();
            this.queue.clear();
            this.pipeline.release();
            // Only reason 2 (SESSION_CANCEL) produces an AudioCancel message; every other reason
            // returns null after logging.
            action = i == 2 ? AudioCtrl.AudioAction.AudioCancel : null;
        }
        String reasonText;
        switch (i) {
            case 1:
                reasonText = "DEVICE_EXIT";
                break;
            case 2:
                reasonText = "SESSION_CANCEL";
                break;
            case 3:
                reasonText = "AI_EXIT";
                break;
            case 4:
                reasonText = "NO_NETWORK";
                break;
            case 5:
                reasonText = "RESTART";
                break;
            case 6:
                reasonText = "TRANSLATION_STOP";
                break;
            case 7:
                reasonText = "AI_PREEMPTED_TRANSLATION";
                break;
            default:
                reasonText = "null";
                break;
        }
        CommonHelpers.logVerbose("bk audio session stop: reason=" + reasonText + ", droppedTasks=" + size);
        if (action == null) {
            return null;
        }
        return AudioCtrl.newBuilder().setAction(action).build();
    }
}

/*
 * Ties a vision capture request to the AI session. bindVision stores the AI generation, the vision
 * request generation and an ownership flag only when both are still current. Construction installs
 * timeoutTask as the vision manager's visionSession, replacing any earlier handle.
 * resetVisionState clears pending vision work unless a photo has been requested, and always
 * cancels assistant work.
 */
package app.task;

import app.assistant.AssistantHolder;
import app.avi.util.CommonHelpers;
import app.binding.GenerationQueue;
import app.bridge2.BridgeAdapter;
import app.callback.CallbackRegistry;
import com.dravelio.glasses.ai.AIManager;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import vision.capture.GenerationRecord;
import vision.capture.VisionHolder;
import vision.capture.VisionManager;

public final class VisionSessionBinder {
    public final Object lock;
    public final ReentrantLock reentrantLock;
    public final BridgeAdapter aiSession;
    public final VisionCallbackGuard visionSource;
    public final CallbackRegistry bindings;
    /**
     * Both generations stay -1 until a bind succeeds.
     */
    public long generation;
    public long requestGeneration;
    public boolean ownsSession;
    public final TaggedHolder timeoutTask;

    public VisionSessionBinder(Object lock, ReentrantLock lock1, BridgeAdapter aiSession, VisionCallbackGuard visionSource) {
        CallbackRegistry registry = new CallbackRegistry(3);
        this.generation = -1;
        this.requestGeneration = -1;
        this.timeoutTask = new TaggedHolder(this, 0);
        this.lock = lock;
        this.reentrantLock = lock1;
        this.aiSession = aiSession;
        this.visionSource = visionSource;
        this.bindings = registry;
        // The vision manager reaches the AI session through this handle (its visionSession).
        VisionHolder.visionManager.visionSession = this.timeoutTask;
    }

    /**
     * The queue generation is bumped, unfinished records are dropped and done ones stay. The
     * manager's state is reset only if it is waiting for a photo.
     */
    public static void resetVisionState() {
        VisionManager visionManager = VisionHolder.visionManager;
        boolean photoRequested;
        synchronized (visionManager) {
            photoRequested = visionManager.photoRequested;
        }
        if (!photoRequested) {
            visionManager.cancelLatest();
            GenerationQueue queue = visionManager.generationQueue;
            synchronized (queue) {
                queue.generation += 1L;
                Iterator iterator = ((ArrayDeque) queue.entries).iterator();
                while (iterator.hasNext()) {
                    if (!((GenerationRecord) iterator.next()).done) {
                        iterator.remove();
                    }
                }
            }
            synchronized (visionManager) {
                if (visionManager.waitingPhoto) {
                    visionManager.resetState();
                }
            }
        }
        AssistantHolder.instance.cancelAll();
    }

    /**
     * The vision request is checked before this.lock is taken. The AI generation is rechecked
     * under this.lock just before storing. reentrantLock is unlocked in finally on every path
     * after a successful acquire.
     */
    public final boolean bindVision(long aiSessionId, long visionRequestId, boolean login) {
        if (!((AIManager) this.aiSession.target).tryAcquireResourceLock("vision_bind")) {
            return false;
        }
        try {
            if (!VisionHolder.visionManager.isCurrentGeneration(visionRequestId)) {
                return false;
            }
            synchronized (this.lock) {
                if (!((AIManager) this.aiSession.target).isCurrentGeneration(aiSessionId)) {
                    return false;
                }
                this.generation = aiSessionId;
                this.requestGeneration = visionRequestId;
                this.ownsSession = login;
                CommonHelpers.logVerbose("AI vision bound: generation=" + aiSessionId + ", requestGeneration=" + visionRequestId + ", ownsSession=" + login);
                return true;
            }
        } finally {
            this.reentrantLock.unlock();
        }
    }
}

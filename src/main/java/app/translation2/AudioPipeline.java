/*
 * Base class for translation managers that buffer raw audio frames in a concurrent queue drained
 * by one consumer thread. enqueue caps the backlog and prefill adds zero-filled buffers. start and
 * stop control the named consumer thread, whose body is a TaskRunnable bound to this pipeline.
 * Subclasses supply processFrame.
 */
package app.translation2;

import app.task.TaskRunnable;
import app.translation.TranslationClient;

import java.util.concurrent.ConcurrentLinkedQueue;

/** A frame queue drained by a consumer thread. */
public abstract class AudioPipeline {
    /**
     * Byte length of each zero-filled frame that prefill queues.
     */
    private static final int FRAME_SIZE = 1600;

    public Thread consumerThread;
    public TranslationClient frameSink = new TranslationClient();
    public final ConcurrentLinkedQueue frames = new ConcurrentLinkedQueue();
    public volatile boolean running = false;

    // Drops the oldest frame once more than 100 are queued.
    public final void enqueue(byte[] frame) {
        ConcurrentLinkedQueue frames = this.frames;
        // With 101 frames queued the check passes, one frame is polled and the new one is added,
        // so the queue stays at 101.
        if (100 < frames.size()) {
            frames.poll();
        }
        frames.offer(frame);
    }

    public abstract boolean processFrame();

    /**
     * Queues i2 zero-filled frames without the cap that enqueue applies; a zero or negative count
     * queues nothing.
     */
    public final void prefill(int i2) {
        for (int i3 = 0; i3 < i2; i3++) {
            byte[] bArr = new byte[FRAME_SIZE];
            this.frames.offer(bArr);
        }
    }

    /**
     * A second call while running does nothing. The flag is set before the thread starts, so the
     * consumer sees it as true.
     */
    public final void start() {
        if (this.running) {
            return;
        }
        this.running = true;
        Thread thread = new Thread(new TaskRunnable(this, 16), "AudioConsumerThread");
        this.consumerThread = thread;
        thread.start();
    }

    /**
     * Clears the flag first so the consumer loop can exit, then interrupts the thread and waits up
     * to one second for it. If the waiting thread is itself interrupted, it restores its own
     * interrupt status. The thread reference is dropped even if the thread has not finished.
     */
    public final void stop() {
        this.running = false;
        if (this.consumerThread != null) {
            this.consumerThread.interrupt();
            try {
                this.consumerThread.join(1000);
            } catch (InterruptedException e7) {
                Thread.currentThread().interrupt();
            }
            this.consumerThread = null;
        }
    }
}

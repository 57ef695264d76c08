/*
 * Delayed stop-drain timeout. It acts only while its captured token still equals the pipeline's
 * generationCounter, then clears the stored task and submits a kind 3 TaskRunnable through the
 * runner, logging an error with the drain generation if the runner refuses it.
 */
package app.task;

import app.avi.util.CommonHelpers;

// 音频停流超时任务，超时后提交清理
public final class AudioStopTimeoutTask implements Runnable {
    public final long generation;
    public final long timeoutMs;
    public final long drainGeneration;
    public final String phase;
    public final AiAudioPipeline owner;

    /**
     * The arguments come in the order token, drain generation, phase, delay, which differs from
     * the field order.
     */
    public AudioStopTimeoutTask(AiAudioPipeline aiAudioPipeline, long l, long l2, String string, long l3) {
        this.owner = aiAudioPipeline;
        this.generation = l;
        this.drainGeneration = l2;
        this.phase = string;
        this.timeoutMs = l3;
    }

    @Override
    public final void run() {
        long l = this.generation;
        long l2 = this.owner.generationCounter;
        if (l != l2) return;
        this.owner.stopTimeoutTask = null;
        boolean bl = this.owner.runner.submitCleanup(new TaskRunnable(this, 3));
        if (!bl) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AudioStop timeout cleanup submit failed: generation=");
            stringBuilder.append(this.drainGeneration);
            CommonHelpers.logError(stringBuilder.toString());
        }
    }
}

/*
 * Mutable record of one MY vision audio protection period. The constructor starts the tick, send
 * and progress times at startMs; sendAudioToAsr updates lastSendMs for a matching generation, and
 * endVisionProtection removes timeoutTask and logs the counters.
 */
package app.task;

import app.callback.DispatchRunnable;
import app.command.DeviceSession;

// 视觉模式音频保护状态：追踪 MY 视觉请求期间的 tick 状态与超时
public final class VisionAudioProtection {
    public final long generation;
    public long lastTickMs;
    public long lastSendMs;
    public final long startMs;
    public final DeviceSession session;
    public final long request;
    public long maxTickIntervalMs;
    public long silenceBytes;
    public long lastProgressMs;
    public DispatchRunnable timeoutTask;

    public VisionAudioProtection(long l, long l2, DeviceSession deviceSession, long l3) {
        this.generation = l;
        this.request = l2;
        this.session = deviceSession;
        this.startMs = l3;
        this.lastTickMs = l3;
        this.lastSendMs = l3;
        this.lastProgressMs = l3;
    }
}

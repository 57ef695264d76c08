/*
 * Ends the translation session when AI dialog preempts it. Under the manager's lock it ends the
 * session without draining and disconnects the socket. Outside the lock, it reports TASK_BUSY to
 * the pending callback, but only if AI translation was active.
 */
package app.translation;

import app.audio.TranslationListener;
import app.task.CallbackAdapter;

/**
 * AI 对话抢占时的监听器：结束当前翻译会话并断开连接；
 * 若翻译正在进行，则回调 TASK_BUSY 错误。
 */
public final class AiPreemptionListener implements TranslationListener {
    public final TranslationManager manager;

    public AiPreemptionListener(TranslationManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPreempted() {
        TranslationManager manager = this.manager;
        CallbackAdapter cb = null;
        int requestId = 0;
        synchronized (manager) {
            if (!manager.aiActive && !manager.draining) {
                return;
            }
            if (manager.aiActive) {
                cb = manager.pending;
            }
            manager.endSession("AI_PREEMPTION", false);
            manager.sessions.disconnect();
            // This is read after endSession has incremented requestId, so the busy error carries
            // the new id.
            requestId = manager.requestId;
        }
        if (cb != null) {
            manager.rejectBusy(cb, requestId);
        }
    }
}

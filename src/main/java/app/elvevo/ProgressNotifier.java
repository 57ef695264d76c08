/*
 * Reports one progress event on a ticket's listener: kind 0 signals that progress is starting, and
 * any other kind reports 100.
 */
package app.elvevo;

import app.common.ResumeTicket;

/**
 * 通知监听器进度开始（kind 0）或进度达到 100。
 */
public final class ProgressNotifier implements Runnable {
    public final int kind;
    public final ResumeTicket pending;

    public ProgressNotifier(ResumeTicket pending, int kind) {
        this.kind = kind;
        this.pending = pending;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                pending.listener.onProgressStarting();
                break;
            default:
                pending.listener.onProgressChanged(100);
                break;
        }
    }
}

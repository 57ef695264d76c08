/*
 * Clears a source's publishing entry at most once. The first run among all tasks sharing the same
 * AtomicBoolean removes taskKey from publishingSources and posts a NamedFlag on the default
 * EventBus; later runs return without effect. Both variant branches behave the same.
 */
package com.dravelio.glasses.home.media.stabilize;

import org.greenrobot.eventbus.EventBus;

import app.model2.NamedFlag;

import java.util.concurrent.atomic.AtomicBoolean;

public final class StabilizeRemoveTask implements Runnable {
    public final int variant;
    public final StabilizeManager manager;
    public final AtomicBoolean done;
    public final String taskKey;

    public StabilizeRemoveTask(StabilizeManager manager, AtomicBoolean done, String taskKey, int variant) {
        this.variant = variant;
        this.manager = manager;
        this.done = done;
        this.taskKey = taskKey;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                StabilizeManager stabilizeManager = this.manager;
                // compareAndSet lets exactly one caller, even across threads, see false and set it
                // to true.
                if (this.done.compareAndSet(false, true)) {
                    stabilizeManager.publishingSources.remove(this.taskKey);
                    EventBus.getDefault().post(new NamedFlag());
                    return;
                }
                return;
            default:
                StabilizeManager stabilizeManager2 = this.manager;
                if (this.done.compareAndSet(false, true)) {
                    stabilizeManager2.publishingSources.remove(this.taskKey);
                    EventBus.getDefault().post(new NamedFlag());
                    return;
                }
                return;
        }
    }
}

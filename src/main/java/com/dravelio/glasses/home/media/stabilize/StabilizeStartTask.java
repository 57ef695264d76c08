package com.dravelio.glasses.home.media.stabilize;

import io.reactivex.rxjava3.functions.Action;

/**
 * Defers one finishBkAviTask call for the task. The second argument is always true and the third
 * always null.
 */
public final class StabilizeStartTask implements Action {
    public final StabilizeTask task;
    public final StabilizeManager stabilizer;
    public final boolean useSecondPass;

    public StabilizeStartTask(StabilizeManager stabilizer, StabilizeTask stabilizeTask, boolean useSecondPass) {
        this.stabilizer = stabilizer;
        this.task = stabilizeTask;
        this.useSecondPass = useSecondPass;
    }

    @Override
    public final void run() {
        StabilizeTask stabilizeTask = this.task;
        boolean useSecondPass = this.useSecondPass;
        this.stabilizer.finishBkAviTask(stabilizeTask, true, null, useSecondPass);
    }
}

/*
 * RuntimeException pairing a cause with an int; FrameEnhancer passes the frame index as taskId.
 */
package com.dravelio.glasses.home.media.stabilize;

/**
 * 任务异常
 */
public final class TaskException extends RuntimeException {
    public final int taskId;

    public TaskException(Exception cause, int taskId) {
        super(cause);
        this.taskId = taskId;
    }
}

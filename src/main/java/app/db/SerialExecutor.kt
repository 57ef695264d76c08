/*
 * Queues runnables and hands them, one at a time and under one lock, to ArchTaskExecutor's IO
 * thread executor. active holds the task last handed off, and execute starts dispatch only while
 * active is null. The queue advances only when scheduleNext runs again.
 */
package app.db

import androidx.arch.core.executor.ArchTaskExecutor
import app.callback.DispatchRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor

class SerialExecutor : Executor {
    val tasks = ArrayDeque<Runnable>()
    var active: Runnable? = null
    val lock = Any()

    fun scheduleNext() {
        synchronized(lock) {
            val task = tasks.poll()
            active = task
            if (task != null) {
                ArchTaskExecutor.getIOThreadExecutor().execute(task)
            }
        }
    }

    override fun execute(command: Runnable) {
        synchronized(lock) {
            tasks.offer(DispatchRunnable(26, command, this))
            if (active == null) {
                scheduleNext()
            }
        }
    }
}

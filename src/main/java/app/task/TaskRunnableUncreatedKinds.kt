package app.task

import app.memory.ui.MemoryRefresher
import app.probe.DeviceProber
import app.retry.RetryState
import gallalin.MemoryQueryCallback
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository

/**
 * Kinds 2, 13 and 20 of [TaskRunnable], moved here as they were: nothing in the app creates these
 * kinds, and the classes they cast their target to (PendingResult and ResultOwner, MemoryRefresher,
 * RetryState and DeviceProber) stand nowhere in the project, so they can't compile. This file stays
 * out of the build (build/excluded.txt).
 */
class TaskRunnableUncreatedKinds(val target: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            2 -> {
                val state = target as PendingResult
                val manager = ((state.owner as ResultOwner).dispatcher)
                manager.receiver.onResult(state.id, false)
            }
            13 -> {
                val refresher = target as MemoryRefresher
                val intent = refresher.viewModel
                if (intent != null) {
                    val work = MemoryQueryCallback(intent, 1)
                    MemoryRepository.executor.execute(app.tasks.TaskRunnable(27, intent.repository, work))
                }
                // Re-posts every 10000 ms even when viewModel is null. The loop ends only when the
                // callback is removed from the handler.
                refresher.handler.postDelayed(this, 10000)
            }
            20 -> {
                val task = target as RetryState
                task.attempts = 0
                task.finished = true
                val prober = DeviceProber.getInstance()
                prober.probe()
            }
        }
    }
}

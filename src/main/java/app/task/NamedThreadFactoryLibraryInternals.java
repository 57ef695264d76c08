package app.task;

import tasks.PriorityRunnable;
import threads.WrappedThread;

/**
 * Library thread kinds that R8 merged into {@link NamedThreadFactory}: Glide's ActiveResources
 * thread (kind 2, its runnable run at background priority) and a wrapped library thread (kind 5).
 * Glide and that library hold them; only the left-out BondFlowLibraryInternals asks for kind 2 and
 * nothing asks for kind 5, so this file stays out of the build (build/excluded.txt).
 */
final class NamedThreadFactoryLibraryInternals {
    static Thread newThread(int threadKind, Runnable runnable) {
        switch (threadKind) {
            case 2:
                // The runnable is wrapped rather than run directly.
                return new Thread(new PriorityRunnable(2, runnable), "glide-active-resources");
            case 5:
                return new WrappedThread(runnable);
            default:
                throw new IllegalArgumentException("not a library thread kind: " + threadKind);
        }
    }
}

/*
 * Creates threads whose name and setup depend on kind, so each executor built with this factory
 * gets recognizable threads. The auth, storage, cache, index, cover, delivery and navigation kinds
 * are daemon threads, which do not keep the JVM running. The image and parameter worker kinds set
 * normal priority. Kinds 3 and 12 wrap the task in a GuardedRunnable with mode 0 or 2.
 */
package auth;

import java.util.concurrent.ThreadFactory;

import app.enhance.GuardedRunnable;

public final class NamedThreadFactory implements ThreadFactory {
    /**
     * Chooses the thread configuration in newThread(); values 0–13 have their own cases.
     */
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0: {
                Thread thread = new Thread(runnable, "ai-auth");
                thread.setDaemon(true);
                return thread;
            }
            case 1: {
                Thread thread = new Thread(runnable, "ai-auth-storage");
                thread.setDaemon(true);
                return thread;
            }
            case 2: {
                Thread thread = new Thread(runnable, "AwImageEnhanceRouteWorker");
                // Set here rather than inherited. The daemon status is
                // still taken from the creating thread.
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
            case 3:
                // The thread runs the GuardedRunnable wrapper with mode 0 instead of the task
                // directly. Name, daemon status and priority are left as inherited.
                return new Thread(new GuardedRunnable(0, runnable), "AwImageEnhanceWorker");
            case 4: {
                Thread thread = new Thread(runnable, "BkPhotoParameterWorker");
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
            case 5: {
                Thread thread = new Thread(runnable, "media-validation-cache");
                thread.setDaemon(true);
                return thread;
            }
            case 6: {
                Thread thread = new Thread(runnable, "imported-photo-delivery");
                thread.setDaemon(true);
                return thread;
            }
            case 7: {
                Thread thread = new Thread(runnable, "media-index-snapshot");
                thread.setDaemon(true);
                return thread;
            }
            case 8: {
                Thread thread = new Thread(runnable, "avi-cover-loader");
                thread.setDaemon(true);
                return thread;
            }
            case 9: {
                Thread thread = new Thread(runnable, "ImageGalleryCommitRetry");
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
            case 10: {
                Thread thread = new Thread(runnable, "ImageInterpolationDeleteWorker");
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
            case 11: {
                Thread thread = new Thread(runnable, "ImageInterpolationWorker");
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
            case 12:
                // Same wrapping as kind 3, but with mode 2.
                return new Thread(new GuardedRunnable(2, runnable), "ProductParameterWorker");
            case 13: {
                Thread thread = new Thread(runnable, "nav-engine");
                thread.setDaemon(true);
                return thread;
            }
            // Any kind outside 0–13 gets a plain thread with this fixed name and inherited
            // settings.
            default:
                return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
        }
    }
}

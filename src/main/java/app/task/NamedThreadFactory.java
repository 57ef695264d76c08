/*
 * Names each thread after the kind fixed at construction, so every thread from one factory gets
 * the same name. Kind 0 gives a non-daemon thread. Kinds 1, 3, 4 and 6 to 10 get their own names,
 * and kinds 2, 5 and all other values take the default name; all of these are daemon threads.
 */
package app.task;

import java.util.concurrent.ThreadFactory;

/**
 * The kind picks the thread name and whether the thread is a daemon. Kind 0 creates a
 * non-daemon thread. Any kind other than 0–10 falls to the default.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int threadKind;

    public NamedThreadFactory(int threadKind) {
        this.threadKind = threadKind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.threadKind) {
            case 0:
                // Not a daemon, so while this thread runs it keeps the JVM from exiting.
                return new Thread(runnable, "ai-asr-cleanup");
            case 1:
                Thread thread = new Thread(runnable, "AudioPlayerManager-Preload");
                // Daemon threads do not hold the process open, and every branch except kind 0 sets
                // this.
                thread.setDaemon(true);
                return thread;
            case 3:
                Thread thread2 = new Thread(runnable, "GlassesTranslationResultDrain");
                thread2.setDaemon(true);
                return thread2;
            case 4:
                Thread thread3 = new Thread(runnable, "PhoneTranslationResultDrain");
                thread3.setDaemon(true);
                return thread3;
            case 6:
                Thread thread4 = new Thread(runnable, "bk-media-import-timeout");
                thread4.setDaemon(true);
                return thread4;
            case 7:
                Thread thread5 = new Thread(runnable, "bk-operation-fragment-timeout");
                thread5.setDaemon(true);
                return thread5;
            case 8:
                Thread thread6 = new Thread(runnable, "bk-imaging-ota-timeout");
                thread6.setDaemon(true);
                return thread6;
            case 9:
                Thread thread7 = new Thread(runnable, "bk-audio-state-timeout");
                thread7.setDaemon(true);
                return thread7;
            case 10:
                Thread thread8 = new Thread(runnable, "bk-photo-timeout");
                thread8.setDaemon(true);
                return thread8;
            // Kinds 2 and 5 have no case of their own, so they land here along with any
            // out-of-range value.
            default:
                Thread thread9 = new Thread(runnable, "bk-ftp-host-timeout");
                thread9.setDaemon(true);
                return thread9;
        }
    }
}

package app.media2;

import app.live.VersionedLiveData;

/**
 * The shared scheduler that device.firmware.SchedulerHolder creates (kind 11); nothing in the app
 * hands it work. Its liveData is the glasses' screen config signal that the other-settings screen
 * observes (it then rereads the stored wave-guide config); nothing posts to it yet.
 */
public final class TaskExecutor {
    public final int kind;
    public final VersionedLiveData liveData = new VersionedLiveData(null);

    public TaskExecutor(int kind) {
        this.kind = kind;
    }
}

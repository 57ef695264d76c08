package app.firmware.ota;

/** A firmware download's progress, in percent. */
public final class DownloadEvent {
    public final long progress;

    public DownloadEvent(long progress) {
        this.progress = progress;
    }
}

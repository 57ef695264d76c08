/*
 * Immutable snapshot of one download task: its session, revision, timing, device, state, counts
 * and speed. The constructor normalises its inputs. A null address becomes an empty string, and
 * counts and speed are floored at 0. empty() builds all-zero values with state 1.
 */
package media.download;

public final class DownloadStatus {

    public final long endTime;

    public final long deadline;

    public final String deviceAddress;

    public final int progress;

    public final int speedKb;
    public final int state;

    public final int total;

    public final int downloaded;

    public final long sessionId;

    public final long revision;

    public DownloadStatus(long sessionId, long revision, long endTime,
                          long deadline, String deviceAddress, int state, int total,
                          int downloaded, int progress, int speedKb) {
        this.sessionId = sessionId;
        this.revision = revision;
        this.endTime = endTime;
        this.deadline = deadline;
        this.deviceAddress = deviceAddress == null ? "" : deviceAddress;
        this.state = state;
        this.total = Math.max(0, total);
        this.downloaded = Math.max(0, downloaded);
        // Progress is clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        this.speedKb = Math.max(0, speedKb);
    }

    public static DownloadStatus empty() {
        return new DownloadStatus(0L, 0L, 0L, 0L, "", 1, 0, 0, 0, 0);
    }
}
